/*
 * Implements the forum operations: listing forums, listing a forum's threads, fetching one thread,
 * listing a thread's posts, creating threads and posts, and uploading an image. Each method builds
 * a request map from a shared base map and picks its URL by plugin mode. It hands the job to
 * jobSchedule with a numeric action code and a key string. A Callback wrapper then turns the "res"
 * part of the reply into model objects and passes them to the caller's APICallback when that
 * callback is not null.
 */
package com.mob.bbssdk.api.impl;

import android.os.Build;
import android.text.TextUtils;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.api.APIPlugin;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.impl.BBSSDKCache;
import com.mob.bbssdk.model.ForumForum;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.utils.StringUtils;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumAPIImpl extends APIImpl implements ForumAPI {

	/**
	 * Upper bound for the thread page size; getThreadListByForumId clamps any larger request, so a
	 * pageSize of 50 is sent as 20.
	 */
	private final static int FORUM_LIST_MAX_PAGE_SIZE =20;
	/**
	 * Upper bound for the post page size, applied in getPostListByThreadId; it is public, unlike
	 * the thread limit.
	 */
	public final static  int COMMENT_LIST_MAX_PAGE_SIZE =20;
	/**
	 * Lists the child forums of fid, which is sent under the key "fup". It starts from the
	 * app-info request map, as the create methods do, rather than the common request map used by
	 * the read methods.
	 */
	@Override
	public void getForumList(long fid,boolean sync, final APICallback<ArrayList<ForumForum>> callback) {
		HashMap<String, Object> request = APIImpl.getCommonAppInfoRequestMap();
		APIImpl.putNotNullValueToHashMap(request, "fup", fid);
		String url;
		// In plugin mode every endpoint is the plugin server URL with id, mod and action query
		// parameters, not a REST path on the normal server.
		if (!APIPlugin.isEnablePluginMode()) {
			url = getServerUrl() + "/v2/forum/forums";
		} else {
			//插件模式,组合成特有的URL
			url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=menu&action=list";
		}

		// Action code 1 marks this request in the callback; the key is the method name plus fid,
		// so fid 5 gives "getForumList5".
		jobSchedule.newPostJob(this, 1, sync,
				"getForumList" + fid, url, getCommonHeader(), request,
				new Callback(callback) {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(API api, int action,
							Map<String, Object> result) {
						// The reply must hold a "res" map; a missing or empty "forums" list yields
						// an empty list, never null.
						Map<String, Object> res = (Map<String, Object>) result.get("res");
						List<Map<String, Object>> list = (List<Map<String, Object>>) res.get("forums");
						ArrayList<ForumForum> forumList = new ArrayList<ForumForum>();
						if (list!= null && !list.isEmpty()) {
							for (Map<String, Object> item : list) {
								ForumForum forum = new ForumForum();

								//版块ID
								forum.fid = ResHelper.forceCast(item.get("fid"), 0L);
								//类型
								forum.type = ResHelper.forceCast(item.get("type"));
								//名称
								forum.name = ResHelper.forceCast(item.get("name"));
								// 用于设定版块的排序
								forum.displayOrder = ResHelper.forceCast(item.get("displayOrder"), 0);//每个论坛显示次序
								// 描述
								forum.description = ResHelper.forceCast(item.get("description"));
								//版块图标
								forum.forumPic = ResHelper.forceCast(item.get("forumPic"));
								//版块图标（大）
								forum.forumBigPic = ResHelper.forceCast(item.get("forumBigPic"));

								//是否允许匿名发表
								forum.allowAnonymous = ResHelper.forceCast(item.get("allowAnonymous"), 0);
								//上级板块ID
								forum.fup = ResHelper.forceCast(item.get("fup"), 0);
								//分组名称
								forum.groupName = ResHelper.forceCast(item.get("groupName"), "");
								//今日帖子数
								forum.todayposts = ResHelper.forceCast(item.get("todayposts"), 0);
								forumList.add(forum);

							}
						}
						// With a null callback the request still runs and the parsed list is
						// dropped.
						if (callback != null) {
							callback.onSuccess(api, action, forumList);
						}
					}
				});
	}
	/**
	 *
	 * @param fid 版块id
	 * @param selectType "displayOrder", "digest", "heats"; anything else means "latest"
	 * @param orderType "lastPost"; anything else means "createdOn"
	 * @param pageIndex 页索引
	 * @param pageSize Maximum allowed value is 20
	 * @param sync 是否同步执行
	 * @param callback 回调
	 */
	@Override
	public void getThreadListByForumId(long fid,String selectType,String orderType,
										   int pageIndex,int pageSize,boolean sync,
										   final APICallback<ArrayList<ForumThread>> callback) {
		// Any selectType other than the three listed values becomes "latest", including null and
		// empty. The match is case-sensitive, so "Digest" also becomes "latest".
		if(StringUtils.isEmpty(selectType) || (!selectType.equals("displayOrder")
				&& !selectType.equals("digest") && !selectType.equals("heats")))
		{
			selectType = "latest";
		}

		// Only "lastPost" survives; null, empty or any other value becomes "createdOn".
		if(StringUtils.isEmpty(orderType) || !orderType.equals("lastPost")){
			orderType = "createdOn";
		}
		// Only the upper bound is enforced; zero or negative sizes are sent unchanged.
		if(pageSize > FORUM_LIST_MAX_PAGE_SIZE)
		{
			pageSize = FORUM_LIST_MAX_PAGE_SIZE;
		}

		HashMap<String, Object> request = APIImpl.getCommonRequestMap();
		APIImpl.putNotNullValueToHashMap(request, "fid", fid);
		APIImpl.putNotNullValueToHashMap(request, "selectType", selectType);
		APIImpl.putNotNullValueToHashMap(request, "orderType", orderType);
		APIImpl.putNotNullValueToHashMap(request, "pageIndex", pageIndex);
		APIImpl.putNotNullValueToHashMap(request, "pageSize", pageSize);


		String url;
		if (!APIPlugin.isEnablePluginMode()) {
			url = getServerUrl() + "/v2/forum/threads";
		} else {
			//插件模式,组合成特有的URL
			url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=forum&action=list";
		}
		// The key joins the normalised arguments with no separators. fid 3, "latest", "createdOn",
		// size 20, page 1 and sync true give "getThreadListByForumId3latestcreatedOn201true".
		jobSchedule.newPostJob(this, 2, sync,
				"getThreadListByForumId" + fid + selectType + orderType + pageSize + pageIndex + sync, url,
				getCommonHeader(), request,
				new Callback(callback) {

					@Override
					public void onSuccess(API api, int action, Map<String, Object> result) {
						// The whole reply goes to the shared parser, not just its "res" entry.
						ArrayList<ForumThread> threadList = DataParserUtils.parseThreads(result);
						if (callback != null) {
							callback.onSuccess(api, action, threadList);
						}
					}
				});
	}
	@Override
	public void getThreadDetailsByThreadId(long fid, long tid, boolean sync,
										   final APICallback<ForumThread> callback) {
		// Both ids are primitive longs, so both are always put into the request.
		HashMap<String, Object> request = APIImpl.getCommonRequestMap();
		APIImpl.putNotNullValueToHashMap(request, "fid", fid);
		APIImpl.putNotNullValueToHashMap(request, "tid", tid);
		String url;
		if (!APIPlugin.isEnablePluginMode()) {
			url = getServerUrl() + "/v2/forum/thread/detail";
		} else {
			//插件模式,组合成特有的URL
			url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=forum&action=detail";
		}
		// Action 3; the key includes sync, so sync and async requests for the same thread get
		// different keys.
		jobSchedule.newPostJob(this, 3, sync,
				"getThreadDetailsByThreadId" + fid + tid + sync, url,
				getCommonHeader(), request,
				new Callback(callback) {
					@Override
					public void onSuccess(API api, int action,
										  Map<String, Object> result) {
						// The thread is built from the "res" map alone.
						Map<String, Object> item = (Map<String, Object>) result.get("res");
						ForumThread thread = DataParserUtils.parseThreadItem(item);
						if (callback != null) {
							callback.onSuccess(api, action, thread);
						}
					}
				});
	}

	/**
	 *
	 * @param fid 版块id
	 * @param tid 主题id
	 * @param authorId 用户id
	 * @param pageIndex 页索引
	 * @param pageSize 页大小  [ Maximum allowed value is 20 ]
	 * @param sync 是否同步执行
	 * @param callback 回调
	 */
	@Override
	public void getPostListByThreadId(long fid,long tid,long authorId,
									  int pageIndex, int pageSize, boolean sync,
									  final APICallback<ArrayList<ForumPost>> callback) {

		// The same clamp as the thread list: a pageSize of 30 becomes 20, and smaller values pass
		// through.
		if(pageSize > COMMENT_LIST_MAX_PAGE_SIZE)
		{
			pageSize = COMMENT_LIST_MAX_PAGE_SIZE;
		}
		HashMap<String, Object> request = APIImpl.getCommonRequestMap();
		APIImpl.putNotNullValueToHashMap(request, "fid", fid);
		APIImpl.putNotNullValueToHashMap(request, "tid", tid);
		// authorId is sent on every call, whatever its value.
		APIImpl.putNotNullValueToHashMap(request, "authorId", authorId);
		APIImpl.putNotNullValueToHashMap(request, "pageIndex", pageIndex);
		APIImpl.putNotNullValueToHashMap(request, "pageSize", pageSize);
		String url;
		if(!APIPlugin.isEnablePluginMode()) {
			 url = getServerUrl() + "/v2/forum/posts";
		}else{
			//插件模式,组合成特有的URL
			url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=comment&action=list";
		}
		// Unlike the thread list key, this key leaves out sync.
		jobSchedule.newPostJob(this, 4, sync,
				"getPostListByThreadId" + fid + tid + authorId + pageSize + pageIndex, url, getCommonHeader(), request,
				new Callback(callback) {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(API api, int action,
										  Map<String, Object> result) {			
						ArrayList<ForumPost> postlist = DataParserUtils.parsePosts(result);
						if (callback != null) {
							callback.onSuccess(api, action, postlist);
						}
					}
				});
	}

	@Override
	public void createThread(final long fid, final String subject,
			final String message, int isanonymous, int hiddenreplies,String POITitle,
			String address, Double lat, Double lon, boolean sync,
			final APICallback<ForumThread> callback) {
		// The device model is read once and kept in a final local, so the callback reports the
		// same value that was sent.
		final String deviceName = Build.MODEL;
		HashMap<String, Object> request = APIImpl.getCommonAppInfoRequestMap();
		APIImpl.putNotNullValueToHashMap(request, "fid", fid);
		APIImpl.putNotNullValueToHashMap(request, "subject", subject);
		APIImpl.putNotNullValueToHashMap(request, "message", message);
		APIImpl.putNotNullValueToHashMap(request, "isanonymous", isanonymous);
		APIImpl.putNotNullValueToHashMap(request, "hiddenreplies", hiddenreplies);
		APIImpl.putNotNullValueToHashMap(request, "POITitle", POITitle);
		APIImpl.putNotNullValueToHashMap(request, "address", address);

		// Coordinates are sent only as a pair; if either one is null, neither is sent.
		if(lat != null && lon != null){
			APIImpl.putNotNullValueToHashMap(request, "lat", lat);
			APIImpl.putNotNullValueToHashMap(request, "lon", lon);
		}

		APIImpl.putNotNullValueToHashMap(request, "deviceName", deviceName);

		String url;
		if(!APIPlugin.isEnablePluginMode()) {
			url = getServerUrl() + "/v2/forum/thread/add";
		}else{
			//插件模式,组合成特有的URL
			url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=forum&action=item";
		}
		// The key holds only the fid, so two thread creations in the same forum share a key.
		jobSchedule.newPostJob(this, 5, sync,
				"createThread" + fid, url, getCommonHeader(), request,
				new Callback(callback) {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(API api, int action, Map<String, Object> result) {
						Map<String, Object> item = (Map<String, Object>) result.get("res");
						// After parsing the reply, fid, subject, deviceName and message are
						// overwritten with the values this call sent.
						ForumThread thread = DataParserUtils.parseThreadItem(item);
						thread.fid = fid;
						thread.subject = subject;
						thread.deviceName = deviceName;
						thread.message = message;

						User user = null;
						// If reading the cached user throws, the thread is delivered without
						// author fields. The return stops the callback from being called a second
						// time below.
						try {
							user = BBSSDKCache.getCacheInstance().getBufferedUser();
						} catch (Exception e) {
							if (callback != null) {
								callback.onSuccess(api, action, thread);
							}
							return;
						}
						// With no cached user, the author fields keep whatever the parser set.
						if(user != null) {
							thread.author = user.userName;
							thread.authorId = user.uid;
							thread.avatar = user.avatar;
						}
						if (callback != null) {
							callback.onSuccess(api, action, thread);
						}}
				});
	}

	@Override
	public void createPost(final long fid, final long tid, final ForumPost prePost,
						   final String message, String POITitle,
						   String address, Double lat, Double lon, boolean sync,
						   final APICallback<ForumPost> callback) {
		final String deviceName = Build.MODEL;
		HashMap<String, Object> request = APIImpl.getCommonAppInfoRequestMap();
		APIImpl.putNotNullValueToHashMap(request, "fid", fid);
		APIImpl.putNotNullValueToHashMap(request, "tid", tid);
		// Sends the quoted post's pid as the reply target, or null when this is not a reply.
		APIImpl.putNotNullValueToHashMap(request, "reppid", prePost == null ? null : prePost.pid);
		APIImpl.putNotNullValueToHashMap(request, "message", message);
		APIImpl.putNotNullValueToHashMap(request, "deviceName", deviceName);
		APIImpl.putNotNullValueToHashMap(request, "POITitle", POITitle);
		APIImpl.putNotNullValueToHashMap(request, "address", address);

		// Coordinates are sent as a pair here too.
		if(lat != null && lon != null){
			APIImpl.putNotNullValueToHashMap(request, "lat", lat);
			APIImpl.putNotNullValueToHashMap(request, "lon", lon);
		}


		String url;
		if(!APIPlugin.isEnablePluginMode()) {
			url = getServerUrl() + "/v2/forum/post/add";
		}else{
			//插件模式,组合成特有的URL
			url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=Comment&action=item";
		}
		// Action 6; the key is the method name with fid and tid joined, so fid 2 and tid 15 give
		// "createPost215".
		jobSchedule.newPostJob(this, 6, sync,
				"createPost" + fid + tid, url, getCommonHeader(), request,
				new Callback(callback) {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(API api, int action, Map<String, Object> result) {
						// If "res" is missing, the caller gets an empty ForumPost with no tid, fid
						// or author set.
						Map<String, Object> data = (Map<String, Object>) result.get("res");
						ForumPost forumPost = new ForumPost();
						if(data != null) {
							forumPost.tid = tid;
							forumPost.fid = fid;
							Map<String, Object> mapprepost = (Map<String, Object>) data.get("prePost");
							ForumPost prepost = new ForumPost();
							// The quoted post is read from the reply's "prePost" map. Its lat and
							// lon default to 0.0 when missing.
							if(mapprepost != null) {
								prepost.message = (String) mapprepost.get("message");
								prepost.createdOn = ResHelper.forceCast(mapprepost.get("createOn"), 0L);
								prepost.author = ResHelper.forceCast(mapprepost.get("author"));
								prepost.strPOITitle = ResHelper.forceCast(mapprepost.get("POITitle"));
								prepost.address = ResHelper.forceCast(mapprepost.get("address"));
								prepost.lat = ResHelper.forceCast(mapprepost.get("lat"), 0d);
								prepost.lon = ResHelper.forceCast(mapprepost.get("lon"), 0d);
							}else{
								prepost.message="";
								prepost.createdOn=System.currentTimeMillis();
								prepost.author="";
							}
							forumPost.prePost = prepost;

							// The new post's own fields come from the reply; pid, createdOn and
							// position default to 0 when missing, and deviceName is the local
							// model.
							forumPost.message = ResHelper.forceCast(data.get("message"));
							forumPost.deviceName = deviceName;
							forumPost.pid = ResHelper.forceCast(data.get("pid"), 0L);
							forumPost.createdOn = ResHelper.forceCast(data.get("createdOn"), 0L);
							forumPost.position = ResHelper.forceCast(data.get("position"), 0);
							forumPost.strPOITitle = ResHelper.forceCast(data.get("POITitle"));
							forumPost.address = ResHelper.forceCast(data.get("address"));
							forumPost.lat = ResHelper.forceCast(data.get("lat"), 0d);
							forumPost.lon = ResHelper.forceCast(data.get("lon"), 0d);
							User user;
							// If this throws, the post is delivered without author fields.
							try {
								user = BBSSDKCache.getCacheInstance().getBufferedUser();
							} catch (Exception e) {
								if (callback != null) {
									callback.onSuccess(api, action, forumPost);
								}
								return;
							}
							// The author fields are filled only when a cached user exists.
							if (user != null) {
								forumPost.avatar = user.avatar;
								forumPost.author = user.userName;
								forumPost.authorId = user.uid;
							}
						}
						if (callback != null) {
							callback.onSuccess(api, action, forumPost);
						}
					}
				});
	}

	@Override
	public void uploadImage(final String filePath, boolean sync, final APICallback<String> callback) {
		// Action 7 goes through the upload job rather than a post job; the key is the method name
		// plus the file path.
		jobSchedule.newUploadImageJob(this, 7, sync, "uploadImage" +
				filePath, filePath, null, new Callback(callback) {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(API api, int action, Map<String, Object> result) {
				// With a null callback the upload result is ignored.
				if (callback != null) {
				String pathstr =ResHelper.forceCast(result.get("res"));
					// A null or empty path in "res" is reported as error 80001, so onSuccess never
					// receives an empty path.
					if (TextUtils.isEmpty(pathstr)) {
						callback.onError(api, action, 80001, new Throwable("failure to upload img"));
					} else {
						callback.onSuccess(api, action, pathstr);
					}
				}
			}
		});
	}



}
