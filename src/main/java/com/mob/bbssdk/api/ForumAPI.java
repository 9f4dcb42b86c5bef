package com.mob.bbssdk.api;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.ForumForum;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;

import java.util.ArrayList;

/**
 * Forum calls. With sync true the call blocks and calls back on the calling thread (never the main
 * thread); otherwise the callback runs later on the main thread.
 */
public interface ForumAPI extends API {
	void getForumList(long fid, boolean sync, APICallback<ArrayList<ForumForum>> callback);

	void getThreadListByForumId(long fid, String selectType, String orderType, int pageIndex, int pageSize,
								boolean sync, APICallback<ArrayList<ForumThread>> callback);

	void getThreadDetailsByThreadId(long fid, long tid, boolean sync, APICallback<ForumThread> callback);

	void getPostListByThreadId(long fid, long tid, long authorId, int pageIndex, int pageSize, boolean sync,
							   APICallback<ArrayList<ForumPost>> callback);

	void createThread(long fid, String subject, String message, int isanonymous, int hiddenreplies, String POITitle,
					  String address, Double lat, Double lon, boolean sync, APICallback<ForumThread> callback);

	void createPost(long fid, long tid, ForumPost prePost, String message, String POITitle, String address,
					Double lat, Double lon, boolean sync, APICallback<ForumPost> callback);

	void uploadImage(String filePath, boolean sync, APICallback<String> callback);
}
