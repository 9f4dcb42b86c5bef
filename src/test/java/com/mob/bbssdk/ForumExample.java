/*
 * Creates a thread in forum 1 first and reuses its tid for the detail, reply and post-list calls,
 * then uploads a generated PNG. Each call goes through call(), which blocks until the callback and
 * rethrows a failure, so one failing call ends the run and the finally stops the server.
 */
package com.mob.bbssdk;

import com.cyrelia.duibai.R;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.model.ForumForum;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;
import com.mob.commons.filesys.FileUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import standin.ForumServer;

/**
 * Example, not a test: runs each forum call once against the stand-in server and prints what comes
 * back. Run it with: mvn -q test -Dtest=ForumExample
 */
@RunWith(RobolectricTestRunner.class)
public class ForumExample {

	/** Runs a sync call off the main thread, which refuses them, and gives its result. */
	static <T> T call(String name, Consumer<APICallback<T>> call) throws Exception {
		// Completed by the callback, so the calling thread can block on get until the job answers.
		CompletableFuture<T> result = new CompletableFuture<T>();
		new Thread(() -> call.accept(new APICallback<T>() {
			public void onSuccess(API api, int action, T value) {
				result.complete(value);
			}

			public void onError(API api, int action, int errorCode, Throwable details) {
				// An error completes the future exceptionally, so get throws ExecutionException
				// with the call name and error code, and the details as cause.
				result.completeExceptionally(new Exception(name + " failed: " + errorCode, details));
			}
		})).start();
		// The name is printed only after the answer arrives, so each heading sits just above the
		// lines the caller prints.
		T value = result.get();
		System.out.println(name + ":");
		return value;
	}

	@Test
	public void run() throws Exception {
		// Listens at the BBS_CONFIG_HOSTURL resource URL, the one the SDK reads as its server
		// address, so the SDK's requests reach it.
		ForumServer server = ForumServer.start(RuntimeEnvironment.getApplication().getString(R.string.BBS_CONFIG_HOSTURL));
		try {
			ForumAPI forum = BBSSDK.getApi(ForumAPI.class);
			// Uploads go to the server's own upload URL, not the host URL.
			FileUploader.setUploadServer(server.getUploadUrl());
			// Created first so the detail, reply and post-list calls below have a tid.
			ForumThread thread = call("createThread", c -> forum.createThread(1, "Hello", "First thread", 0, 0,
					null, null, null, null, true, c));
			System.out.println("  tid " + thread.tid + ": " + thread.subject);
			ArrayList<ForumForum> forums = call("getForumList", c -> forum.getForumList(0, true, c));
			for (ForumForum f : forums) {
				System.out.println("  fid " + f.fid + ": " + f.name + " - " + f.description);
			}
			ArrayList<ForumThread> threads = call("getThreadListByForumId",
					c -> forum.getThreadListByForumId(1, null, null, 1, 10, true, c));
			for (ForumThread t : threads) {
				System.out.println("  tid " + t.tid + ": " + t.subject);
			}
			ForumThread detail = call("getThreadDetailsByThreadId",
					c -> forum.getThreadDetailsByThreadId(1, thread.tid, true, c));
			System.out.println("  " + detail.subject + ": " + detail.message + " (from " + detail.deviceName + ")");
			ForumPost reply = call("createPost", c -> forum.createPost(1, thread.tid, null, "A reply", null, null,
					null, null, true, c));
			System.out.println("  pid " + reply.pid + " at position " + reply.position);
			ArrayList<ForumPost> posts = call("getPostListByThreadId",
					c -> forum.getPostListByThreadId(1, thread.tid, 0, 1, 10, true, c));
			for (ForumPost p : posts) {
				System.out.println("  pid " + p.pid + ": " + p.message);
			}
			// An 8-by-8 blank PNG in a temp file gives uploadImage a real image to send.
			File image = File.createTempFile("example", ".png");
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
			String url = call("uploadImage", c -> forum.uploadImage(image.getPath(), true, c));
			System.out.println("  " + url);
		} finally {
			// In finally so the server stops even when a call throws.
			server.stop();
		}
	}
}
