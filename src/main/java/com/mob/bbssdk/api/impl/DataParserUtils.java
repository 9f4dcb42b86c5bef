/*
 * Both list parsers share getList, which walks from the answer to its "res" map to the named list
 * and gives an empty list when any step is missing. They then pass each entry through the matching
 * item parser. The item parsers copy fields key by key with ResHelper.forceCast, passing 0
 * fallbacks for the numeric fields and none for the strings.
 */
package com.mob.bbssdk.api.impl;

import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the maps of a server answer into model objects. Keys are the model field names.
 */
public class DataParserUtils {

	/** res.threads as a list, empty when absent. */
	public static ArrayList<ForumThread> parseThreads(Map<String, Object> result) {
		// The answer's order is kept: {"res":{"threads":[{"tid":3},{"tid":5}]}} gives two threads,
		// tid 3 then tid 5.
		ArrayList<ForumThread> threads = new ArrayList<ForumThread>();
		for (Map<String, Object> item : getList(result, "threads")) {
			threads.add(parseThreadItem(item));
		}
		return threads;
	}

	/** res.posts as a list, empty when absent. */
	public static ArrayList<ForumPost> parsePosts(Map<String, Object> result) {
		// Same walk as parseThreads, under the "posts" key; an answer with no "res" gives an empty
		// list.
		ArrayList<ForumPost> posts = new ArrayList<ForumPost>();
		for (Map<String, Object> item : getList(result, "posts")) {
			posts.add(parsePostItem(item));
		}
		return posts;
	}

	/** One thread; a missing item gives a blank thread. */
	public static ForumThread parseThreadItem(Map<String, Object> item) {
		ForumThread thread = new ForumThread();
		// A null item skips every read, so the caller gets a thread with 0 ids and null strings.
		if (item != null) {
			thread.tid = ResHelper.forceCast(item.get("tid"), 0L);
			thread.fid = ResHelper.forceCast(item.get("fid"), 0L);
			thread.subject = ResHelper.forceCast(item.get("subject"));
			thread.message = ResHelper.forceCast(item.get("message"));
			thread.author = ResHelper.forceCast(item.get("author"));
			thread.authorId = ResHelper.forceCast(item.get("authorId"), 0L);
			thread.avatar = ResHelper.forceCast(item.get("avatar"));
			thread.deviceName = ResHelper.forceCast(item.get("deviceName"));
		}
		return thread;
	}

	/**
	 * Fills every ForumPost field except prePost, which is not read from the answer here.
	 */
	private static ForumPost parsePostItem(Map<String, Object> item) {
		ForumPost post = new ForumPost();
		post.pid = ResHelper.forceCast(item.get("pid"), 0L);
		post.tid = ResHelper.forceCast(item.get("tid"), 0L);
		post.fid = ResHelper.forceCast(item.get("fid"), 0L);
		post.message = ResHelper.forceCast(item.get("message"));
		post.createdOn = ResHelper.forceCast(item.get("createdOn"), 0L);
		post.position = ResHelper.forceCast(item.get("position"), 0);
		post.author = ResHelper.forceCast(item.get("author"));
		post.authorId = ResHelper.forceCast(item.get("authorId"), 0L);
		post.avatar = ResHelper.forceCast(item.get("avatar"));
		post.deviceName = ResHelper.forceCast(item.get("deviceName"));
		// The one field whose name differs from its key: the server's POITitle goes to
		// strPOITitle.
		post.strPOITitle = ResHelper.forceCast(item.get("POITitle"));
		post.address = ResHelper.forceCast(item.get("address"));
		// lat and lon pass 0d as the forceCast fallback, matching the primitive double fields.
		post.lat = ResHelper.forceCast(item.get("lat"), 0d);
		post.lon = ResHelper.forceCast(item.get("lon"), 0d);
		return post;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> getList(Map<String, Object> result, String key) {
		// A "res" that is not a Map, or a value under key that is not a List, throws
		// ClassCastException here; entries that are not maps fail only when the for loop reads
		// them.
		Map<String, Object> res = result == null ? null : (Map<String, Object>) result.get("res");
		List<Map<String, Object>> list = res == null ? null : (List<Map<String, Object>>) res.get(key);
		// A list the answer holds is returned as it is; a null result, a missing "res" or a
		// missing key each give a new empty list.
		return list == null ? new ArrayList<Map<String, Object>>() : list;
	}
}
