/*
 * Stand-in for the maker's file upload client (outside code that can't be had): sends the file as
 * an HTTP POST to the server last set with setUploadServer, at its image or avatar place, and reads
 * back {"url": ..., "zoomList": {"<width>": ..., ...}}. Any failure gives null.
 */
package com.mob.commons.filesys;

import com.mob.commons.MobProduct;
import com.mob.tools.utils.Hashon;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class FileUploader {
	public static class UploadedImage {
		public String url;
		/** One URL per requested width, keyed by the width as text. */
		public HashMap<String, String> zoomList;
	}

	private static volatile String uploadServer;

	public static void setUploadServer(String url) {
		uploadServer = url;
	}

	/** The flag its callers pass (true) does not change what this stand-in does. */
	public static UploadedImage uploadImage(MobProduct product, String path, boolean flag) {
		return upload("image", path, null);
	}

	public static UploadedImage uploadImage(MobProduct product, String path, boolean flag, int[] zoomWidth) {
		return upload("image", path, zoomWidth);
	}

	public static UploadedImage uploadAvatar(MobProduct product, String path, boolean flag) {
		return upload("avatar", path, null);
	}

	public static UploadedImage uploadAvatar(MobProduct product, String path, boolean flag, int[] zoomWidth) {
		return upload("avatar", path, zoomWidth);
	}

	@SuppressWarnings("unchecked")
	private static UploadedImage upload(String place, String path, int[] zoomWidth) {
		try {
			byte[] data = Files.readAllBytes(Paths.get(path));
			StringBuilder url = new StringBuilder(uploadServer).append('/').append(place);
			for (int i = 0; zoomWidth != null && i < zoomWidth.length; i++) {
				url.append(i == 0 ? "?widths=" : ",").append(zoomWidth[i]);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data);
			}
			if (conn.getResponseCode() != 200) {
				return null;
			}
			Map<String, Object> answer;
			try (InputStream in = conn.getInputStream()) {
				answer = new Hashon().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			UploadedImage image = new UploadedImage();
			image.url = (String) answer.get("url");
			image.zoomList = (HashMap<String, String>) answer.get("zoomList");
			return image;
		} catch (Throwable t) {
			return null;
		}
	}
}
