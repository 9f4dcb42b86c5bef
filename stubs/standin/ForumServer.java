/*
 * Stand-in for the forum server, the upload server and the key-check server (outside servers that
 * can't be had): one plain-JVM HTTP server over com.sun.net.httpserver, started in-process by the
 * tests and the example on the host and port of BBS_CONFIG_HOSTURL.
 *
 * Its state lives in memory: a few seeded forums, and the threads, posts and uploaded files the
 * clients create. Forum calls take the JSON body DefaultDataCoder writes, at /v2/forum/... or at the
 * plugin URL (told apart by mod and action), and answer {"status":200,"res":...} or
 * {"status":N,"error":"..."}. The key check always refuses: no app holds any key.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ForumServer {
	/** mod/action of a plugin call, and the REST call it is. */
	private static final Map<String, String> PLUGIN_CALLS = Map.of("menu/list", "forums", "forum/list", "threads",
			"forum/detail", "thread/detail", "comment/list", "posts", "forum/item", "thread/add",
			"Comment/item", "post/add");

	private final String baseUrl;
	private final HttpServer server;
	private final List<JSONObject> forums = new ArrayList<JSONObject>();
	private final List<JSONObject> threads = new ArrayList<JSONObject>();
	private final List<JSONObject> posts = new ArrayList<JSONObject>();
	private final List<byte[]> files = new ArrayList<byte[]>();
	private long clock;

	/** A failed call: its status and error text. */
	private static class Failure extends RuntimeException {
		final int status;

		Failure(int status, String error) {
			super(error);
			this.status = status;
		}
	}

	private ForumServer(String baseUrl) throws IOException, JSONException {
		this.baseUrl = baseUrl;
		addForum(1, 0, "General", "Talk about anything");
		addForum(2, 0, "Help", "Questions and answers");
		addForum(3, 1, "Introductions", "Say hello");
		URI uri = URI.create(baseUrl);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server with fresh state on the host and port of baseUrl, such as http://127.0.0.1:18080. */
	public static ForumServer start(String baseUrl) throws IOException, JSONException {
		return new ForumServer(baseUrl);
	}

	public void stop() {
		server.stop(0);
	}

	public String getPluginUrl() {
		return baseUrl + "/plugin.php";
	}

	public String getUploadUrl() {
		return baseUrl + "/upload";
	}

	public String getKeyCheckUrl() {
		return baseUrl + "/api/app/check";
	}

	private void addForum(long fid, long fup, String name, String description) throws JSONException {
		forums.add(new JSONObject().put("fid", fid).put("fup", fup).put("type", fup == 0 ? "group" : "sub")
				.put("name", name).put("description", description).put("displayOrder", forums.size())
				.put("forumPic", "").put("forumBigPic", "").put("allowAnonymous", 1)
				.put("groupName", fup == 0 ? name : "General").put("todayposts", 0));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] answer;
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getPath();
			Map<String, String> query = parseQuery(uri.getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.startsWith("/files/")) {
				int index = Integer.parseInt(path.substring("/files/".length()));
				if (index >= files.size()) {
					throw new Failure(404, "no such file");
				}
				answer = files.get(index);
			} else if (path.startsWith("/upload/")) {
				answer = upload(body, query.get("widths")).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/api/app/check")) {
				answer = new JSONObject().put("status", 200).put("hasApp", 0).put("isSet", 0).put("isInitialize", 0)
						.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				String call = path.equals("/plugin.php") ? PLUGIN_CALLS.get(query.get("mod") + "/" + query.get("action"))
						: path.startsWith("/v2/forum/") ? path.substring("/v2/forum/".length()) : null;
				JSONObject request = new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
				answer = new JSONObject().put("status", 200).put("res", forumCall(call, request)).toString()
						.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Failure f) {
			status = f.status;
			answer = error(status, f.getMessage());
		} catch (Exception e) {
			status = 400;
			answer = error(status, String.valueOf(e));
		}
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static byte[] error(int status, String text) {
		try {
			return new JSONObject().put("status", status).put("error", text).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private Object forumCall(String call, JSONObject request) throws JSONException {
		switch (call == null ? "" : call) {
		case "forums": {
			JSONArray list = new JSONArray();
			for (JSONObject forum : forums) {
				if (forum.getLong("fup") == request.optLong("fup")) {
					list.put(forum);
				}
			}
			return new JSONObject().put("forums", list);
		}
		case "threads": {
			long fid = find(forums, "fid", request.optLong("fid"), "forum").getLong("fid");
			String order = "heats".equals(request.optString("selectType")) ? "replies"
					: "lastPost".equals(request.optString("orderType")) ? "lastPost" : "createdOn";
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject thread : threads) {
				if (thread.getLong("fid") == fid) {
					list.add(thread);
				}
			}
			list.sort(Comparator.comparingLong((JSONObject t) -> t.optLong(order))
					.thenComparingLong(t -> t.optLong("tid")).reversed());
			return new JSONObject().put("threads", page(list, request));
		}
		case "thread/detail":
			return find(threads, "tid", request.optLong("tid"), "thread");
		case "posts": {
			long tid = find(threads, "tid", request.optLong("tid"), "thread").getLong("tid");
			long authorId = request.optLong("authorId");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject post : posts) {
				if (post.getLong("tid") == tid && (authorId == 0 || post.getLong("authorId") == authorId)) {
					list.add(post);
				}
			}
			return new JSONObject().put("posts", page(list, request));
		}
		case "thread/add": {
			long fid = find(forums, "fid", request.optLong("fid"), "forum").getLong("fid");
			long now = tick();
			JSONObject thread = newItem(request).put("tid", threads.size() + 1).put("fid", fid)
					.put("subject", required(request, "subject")).put("message", required(request, "message"))
					.put("isanonymous", request.optInt("isanonymous")).put("hiddenreplies", request.optInt("hiddenreplies"))
					.put("createdOn", now).put("lastPost", now).put("replies", 0);
			threads.add(thread);
			return thread;
		}
		case "post/add": {
			JSONObject thread = find(threads, "tid", request.optLong("tid"), "thread");
			String message = required(request, "message");
			int position = 1;
			for (JSONObject post : posts) {
				position += post.getLong("tid") == thread.getLong("tid") ? 1 : 0;
			}
			long now = tick();
			JSONObject post = newItem(request).put("pid", posts.size() + 1).put("tid", thread.getLong("tid"))
					.put("fid", thread.getLong("fid")).put("message", message).put("createdOn", now).put("position", position);
			if (request.has("reppid")) {
				JSONObject quoted = find(posts, "pid", request.getLong("reppid"), "post");
				post.put("prePost", new JSONObject().put("message", quoted.get("message"))
						.put("createOn", quoted.get("createdOn")).put("author", quoted.get("author"))
						.put("POITitle", quoted.opt("POITitle")).put("address", quoted.opt("address"))
						.put("lat", quoted.get("lat")).put("lon", quoted.get("lon")));
			}
			posts.add(post);
			thread.put("replies", thread.getInt("replies") + 1).put("lastPost", now);
			return post;
		}
		default:
			throw new Failure(404, "no such call");
		}
	}

	/** The parts a new thread or post shares: the stand-in has no accounts, so every author is a guest. */
	private static JSONObject newItem(JSONObject request) throws JSONException {
		return new JSONObject().put("author", "guest").put("authorId", 0).put("avatar", "")
				.put("deviceName", request.opt("deviceName")).put("POITitle", request.opt("POITitle"))
				.put("address", request.opt("address")).put("lat", request.optDouble("lat", 0))
				.put("lon", request.optDouble("lon", 0));
	}

	private static JSONObject find(List<JSONObject> items, String key, long id, String what) throws JSONException {
		for (JSONObject item : items) {
			if (item.getLong(key) == id) {
				return item;
			}
		}
		throw new Failure(404, "no such " + what + ": " + id);
	}

	private static String required(JSONObject request, String key) {
		String value = request.optString(key);
		if (value.isEmpty()) {
			throw new Failure(400, key + " is empty");
		}
		return value;
	}

	/** Page pageIndex (from 1) of pageSize items. */
	private static JSONArray page(List<JSONObject> list, JSONObject request) {
		int pageSize = request.optInt("pageSize");
		if (pageSize < 1) {
			throw new Failure(400, "pageSize must be at least 1");
		}
		JSONArray page = new JSONArray();
		int from = (Math.max(request.optInt("pageIndex"), 1) - 1) * pageSize;
		for (int i = from; i < Math.min(from + pageSize, list.size()); i++) {
			page.put(list.get(i));
		}
		return page;
	}

	/** A clock that never gives the same time twice, so newest-first order is strict. */
	private long tick() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	/** Stores the upload; with widths, also a copy scaled to each width, keyed by the width. */
	private JSONObject upload(byte[] data, String widths) throws IOException, JSONException {
		JSONObject result = new JSONObject().put("url", store(data));
		if (widths != null) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image == null) {
				throw new Failure(400, "not an image");
			}
			JSONObject zoomList = new JSONObject();
			for (String width : widths.split(",")) {
				int w = Integer.parseInt(width);
				int h = Math.max(1, image.getHeight() * w / image.getWidth());
				BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = scaled.createGraphics();
				g.drawImage(image, 0, 0, w, h, null);
				g.dispose();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(scaled, "png", png);
				zoomList.put(width, store(png.toByteArray()));
			}
			result.put("zoomList", zoomList);
		}
		return result;
	}

	private String store(byte[] data) {
		files.add(data);
		return baseUrl + "/files/" + (files.size() - 1);
	}
}
