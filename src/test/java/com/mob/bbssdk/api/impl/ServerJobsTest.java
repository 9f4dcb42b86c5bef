/*
 * Each test starts a ForumServer at the configured host URL, points uploads at it and drives
 * ForumAPI through BBSSDK.getApi. Sync calls run on a helper thread and are checked once it ends;
 * async calls are delivered by idling the main looper in await. Result records whichever callback
 * comes and counts down its latch. tearDown clears the static plugin URL and stops the server, so
 * tests do not see each other's setup.
 */
package com.mob.bbssdk.api.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrelia.duibai.R;
import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.BBSSDK;
import com.mob.bbssdk.api.APIPlugin;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.impl.BBSSDKCache;
import com.mob.bbssdk.impl.BBSSDKJobCallback;
import com.mob.bbssdk.model.ForumForum;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.utils.CheckKeyUtils;
import com.mob.commons.filesys.FileUploader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.ForumServer;

/** The jobs that talk to a server, through BBSSDK.getApi against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Started in setUp and stopped in tearDown; the tests expect the first thread created in a
	 * test to get tid 1.
	 */
	private ForumServer server;
	private ForumAPI api;

	/** Records one answer; errorCode stays -1 on success. */
	@SuppressWarnings("rawtypes")
	static class Result implements APICallback, BBSSDKJobCallback {
		/**
		 * Counted down once by either callback; the helpers check it reached 0 to know an answer
		 * came.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		Object value;
		/**
		 * -1 marks no error, since the tests compare real codes such as 404 or 80001.
		 */
		int errorCode = -1;
		/**
		 * Set only on success, to check which thread delivered the answer.
		 */
		Thread thread;

		public void onSuccess(API api, int action, Object result) {
			value = result;
			thread = Thread.currentThread();
			done.countDown();
		}

		public void onError(API api, int action, int code, Throwable details) {
			errorCode = code;
			done.countDown();
		}
	}

	@Before
	public void setUp() throws Exception {
		server = ForumServer.start(RuntimeEnvironment.getApplication().getString(R.string.BBS_CONFIG_HOSTURL));
		api = BBSSDK.getApi(ForumAPI.class);
		FileUploader.setUploadServer(server.getUploadUrl());
	}

	@After
	public void tearDown() {
		// The plugin URL is static; left set, it would send a later test's calls to the plugin
		// endpoint.
		APIPlugin.setPluginServerUrl(null);
		server.stop();
	}

	/** Runs a sync call on another thread, since the main thread refuses them. */
	static Result run(Consumer<Result> call) throws InterruptedException {
		Result result = new Result();
		Thread thread = new Thread(() -> call.accept(result));
		thread.start();
		// A sync call calls back on its own thread before returning, so once the join ends the
		// latch must be 0; the 20-second bound turns a hang into a failed assertion instead of a
		// stuck test.
		thread.join(20000);
		assertEquals(0, result.done.getCount());
		return result;
	}

	@SuppressWarnings("unchecked")
	static <T> T sync(Consumer<Result> call) throws InterruptedException {
		Result result = run(call);
		assertEquals(-1, result.errorCode);
		return (T) result.value;
	}

	/** Runs the main looper until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Async answers are posted to the main looper, which this test thread has to idle itself;
		// 2000 rounds of 10 ms give about 20 s, after which the caller's assertions report the
		// failure.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static <E, T> List<T> map(List<E> items, Function<E, T> f) {
		return items.stream().map(f).collect(Collectors.toList());
	}

	@Test
	public void forumCallsRunSync() throws Exception {
		// getForumList with fid 0 gives the forums "General" and "Help", in that order.
		List<ForumForum> forums = sync(r -> api.getForumList(0, true, r));
		assertEquals(List.of("General", "Help"), map(forums, f -> f.name));
		ForumThread first = sync(r -> api.createThread(1, "Hello", "first", 0, 0, null, null, null, null, true, r));
		ForumThread second = sync(r -> api.createThread(1, "Again", "second", 0, 0, null, null, null, null, true, r));
		// Thread ids count up from 1 in creation order.
		assertEquals(List.of(1L, 2L, "Hello"), List.of(first.tid, second.tid, first.subject));
		ForumThread detail = sync(r -> api.getThreadDetailsByThreadId(1, 1, true, r));
		assertEquals("first", detail.message);

		ForumPost one = sync(r -> api.createPost(1, 1, null, "one", "Cafe", "Main St", 1.5, 2.5, true, r));
		// The second post quotes the first: it gets position 2, and its prePost keeps the first
		// post's message, POI title and createdOn.
		ForumPost two = sync(r -> api.createPost(1, 1, one, "two", null, null, null, null, true, r));
		assertEquals(List.of(1L, 1.5, "Cafe", 2, "one", "Cafe", one.createdOn),
				List.of(one.pid, one.lat, one.strPOITitle, two.position, two.prePost.message, two.prePost.strPOITitle,
						two.prePost.createdOn));
		List<ForumPost> posts = sync(r -> api.getPostListByThreadId(1, 1, 0, 1, 10, true, r));
		assertEquals(List.of("one", "two"), map(posts, p -> p.message));

		List<ForumThread> latest = sync(r -> api.getThreadListByForumId(1, null, null, 1, 10, true, r));
		List<ForumThread> lastPost = sync(r -> api.getThreadListByForumId(1, null, "lastPost", 1, 10, true, r));
		List<ForumThread> page2 = sync(r -> api.getThreadListByForumId(1, "latest", null, 2, 1, true, r));
		// With no order the list is newest first; "lastPost" puts Hello, the thread with the
		// posts, first; page 2 with page size 1 holds only the older thread.
		assertEquals(List.of("Again", "Hello"), map(latest, t -> t.subject));
		assertEquals(List.of("Hello", "Again"), map(lastPost, t -> t.subject));
		assertEquals(List.of("Hello"), map(page2, t -> t.subject));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void asyncCallsArriveOnMainLooperAndSameNamedCallsMerge() throws Exception {
		Result forums = new Result();
		// The answer arrives only once await idles the main looper, and the thread recorded by the
		// callback must be the main looper's.
		api.getForumList(1, false, forums);
		await(() -> forums.done.getCount() == 0);
		assertEquals("Introductions", ((List<ForumForum>) forums.value).get(0).name);
		assertSame(Looper.getMainLooper().getThread(), forums.thread);

		Result a = new Result();
		Result b = new Result();
		// Two async createThread calls back to back: b is answered with tid 1 and forum 2 then
		// holds only "Once", so the second call was merged into the first instead of being sent.
		api.createThread(2, "Once", "only", 0, 0, null, null, null, null, false, a);
		api.createThread(2, "Twice", "merged", 0, 0, null, null, null, null, false, b);
		await(() -> a.done.getCount() + b.done.getCount() == 0);
		assertEquals(1L, ((ForumThread) b.value).tid);
		List<ForumThread> threads = sync(r -> api.getThreadListByForumId(2, null, null, 1, 10, true, r));
		assertEquals(List.of("Once"), map(threads, t -> t.subject));
		// The test thread is the main thread, where a sync call is refused with
		// IllegalStateException, even with a null callback.
		assertThrows(IllegalStateException.class, () -> api.getForumList(0, true, null));
	}

	@Test
	public void pluginModeSendsCallsToThePluginEndpoint() throws Exception {
		// A path the plugin server does not serve gives 404 through onError, showing calls now go
		// to the plugin URL and not the host URL.
		APIPlugin.setPluginServerUrl(server.getPluginUrl() + ".missing");
		assertEquals(404, run(r -> api.getForumList(0, true, r)).errorCode);

		APIPlugin.setPluginServerUrl(server.getPluginUrl());
		List<ForumForum> forums = sync(r -> api.getForumList(0, true, r));
		ForumThread thread = sync(r -> api.createThread(3, "Hi", "all", 0, 0, null, null, null, null, true, r));
		ForumThread detail = sync(r -> api.getThreadDetailsByThreadId(3, thread.tid, true, r));
		List<ForumThread> threads = sync(r -> api.getThreadListByForumId(3, "heats", null, 1, 5, true, r));
		ForumPost post = sync(r -> api.createPost(3, thread.tid, null, "welcome", null, null, null, null, true, r));
		List<ForumPost> posts = sync(r -> api.getPostListByThreadId(3, thread.tid, 0, 1, 5, true, r));
		// Through the plugin endpoint: two forums, the detail's message, one thread for select
		// type "heats", and the reply at position 1.
		assertEquals(List.of(2, "all", 1, 1, "welcome"),
				List.of(forums.size(), detail.message, threads.size(), post.position, posts.get(0).message));
	}

	@Test
	public void failuresReachOnErrorAndOther2xxAnswersAreRead() throws Exception {
		// HTTP failures reach onError with the status as code: an unknown tid or forum gives 404;
		// an empty subject or message, or a page size of 0, gives 400.
		assertEquals(404, run(r -> api.getThreadDetailsByThreadId(1, 99, true, r)).errorCode);
		assertEquals(404, run(r -> api.createThread(9, "s", "m", 0, 0, null, null, null, null, true, r)).errorCode);
		assertEquals(400, run(r -> api.createThread(1, "", "m", 0, 0, null, null, null, null, true, r)).errorCode);
		ForumThread thread = sync(r -> api.createThread(1, "s", "m", 0, 0, null, null, null, null, true, r));
		assertEquals(400, run(r -> api.createPost(1, thread.tid, null, "", null, null, null, null, true, r)).errorCode);
		assertEquals(400, run(r -> api.getPostListByThreadId(1, thread.tid, 0, 1, 0, true, r)).errorCode);

		// A bare local server for answers ForumServer does not give: /created answers 201 with a
		// valid body, any other path answers 200 with text that is not JSON.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			boolean created = exchange.getRequestURI().getPath().equals("/created");
			byte[] answer = (created ? "{\"status\":200,\"res\":{\"forums\":[{\"name\":\"New\"}]}}" : "oops").getBytes();
			exchange.sendResponseHeaders(created ? 201 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		broken.start();
		APIPlugin.setPluginServerUrl("http://127.0.0.1:" + broken.getAddress().getPort() + "/created");
		// A 201 answer is still read as success when its body carries status 200.
		List<ForumForum> created = sync(r -> api.getForumList(0, true, r));
		assertEquals("New", created.get(0).name);
		APIPlugin.setPluginServerUrl("http://127.0.0.1:" + broken.getAddress().getPort() + "/p");
		Result async = new Result();
		// The non-JSON body reaches onError asynchronously with code 90001.
		api.getForumList(0, false, async);
		await(() -> async.done.getCount() == 0);
		// Stopped before the assertion, so a failing check does not leave it running.
		broken.stop(0);
		assertEquals(90001, async.errorCode);
	}

	@Test
	public void createdThreadsAndPostsCarryTheCachedUser() throws Exception {
		// The token is set before the user: a cache such as DefaultCache stores the user under the
		// current token.
		BBSSDKCache.getCacheInstance().setAccessToken("token");
		User user = new User();
		user.uid = 42;
		user.userName = "alice";
		BBSSDKCache.getCacheInstance().setBufferedUser(user);
		ForumThread thread = sync(r -> api.createThread(1, "s", "m", 0, 0, null, null, null, null, true, r));
		ForumPost post = sync(r -> api.createPost(1, thread.tid, null, "m", null, null, null, null, true, r));
		// Both the created thread and the reply carry the cached user's name and uid as author.
		assertEquals(List.of("alice", 42L, "alice", 42L), List.of(thread.author, thread.authorId, post.author, post.authorId));
	}

	static File image(int width, int height) throws Exception {
		File file = File.createTempFile("upload", ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void uploadImageGivesTheStoredFilesUrl() throws Exception {
		File file = image(4, 3);
		String url = sync(r -> api.uploadImage(file.getPath(), true, r));
		// The returned URL serves exactly the uploaded bytes; a path with no file gives 80001.
		assertArrayEquals(Files.readAllBytes(file.toPath()), download(url));
		assertEquals(80001, run(r -> api.uploadImage(file.getPath() + ".none", true, r)).errorCode);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void uploadWithWidthsGivesScaledCopiesInOrder() throws Exception {
		File file = image(40, 20);
		// Calls the job schedule directly, reachable because the test shares ForumAPIImpl's
		// package, with action 7, sync true and widths 20 and 10; the answer's res holds one URL
		// per width.
		Map<String, Object> answer = sync(r ->
				((ForumAPIImpl) api).jobSchedule.newUploadImageJob(api, 7, true, "zoom", file.getPath(), new int[] {20, 10}, r));
		List<Object> widths = map((List<Object>) answer.get("res"), url -> {
			try {
				return ImageIO.read(new java.io.ByteArrayInputStream(download((String) url))).getWidth();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The 40-by-20 source comes back as images 20 and then 10 wide, in the order the widths
		// were given.
		assertEquals(List.of(20, 10), widths);
	}

	@Test
	public void keyCheckIsRefusedOnTheMainLooper() throws Exception {
		// Points the key check at the local server before either call.
		CheckKeyUtils.strCheckKeyServerUrl = server.getKeyCheckUrl();
		CheckKeyUtils.Info[] answers = new CheckKeyUtils.Info[2];
		// An empty key: by the time the other answer arrives, this callback has not run.
		CheckKeyUtils.checkKeyLegal(RuntimeEnvironment.getApplication(), "", "secret", info -> answers[1] = info);
		CheckKeyUtils.checkKeyLegal(RuntimeEnvironment.getApplication(), "key", "secret", info -> {
			// The callback must run on the main looper, so await has to idle it before answers[0]
			// is set.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			answers[0] = info;
		});
		await(() -> answers[0] != null);
		// The server answers status 200 with hasApp, isSet and isInitialize all 0.
		assertEquals(List.of(200, 0, 0, 0), List.of(answers[0].status, answers[0].hasApp, answers[0].isSet, answers[0].isInitialize));
		assertNull(answers[1]);
	}
}
