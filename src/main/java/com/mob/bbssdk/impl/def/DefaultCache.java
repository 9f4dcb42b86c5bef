/*
 * Each getter and setter reads or writes one fixed key in the private SharedPreferences file
 * "bbssdk_cache", fetched from the MobSDK context on every call, so MobSDK needs a context before
 * first use. The forum key and secret, DUID and access token are strings; the news setting is an
 * int; the user is JSON. getInstance hands out one shared object.
 */
package com.mob.bbssdk.impl.def;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;
import com.mob.bbssdk.InvalidUserException;
import com.mob.bbssdk.impl.CacheInterface;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache kept in the app's SharedPreferences, so its values outlive the process. The user is stored
 * under the access token it was set with.
 */
public class DefaultCache implements CacheInterface {
	/**
	 * Created on the first getInstance call; the synchronized getter keeps two threads from making
	 * two.
	 */
	private static DefaultCache instance;

	DefaultCache() {}

	public static synchronized DefaultCache getInstance() {
		if (instance == null) {
			instance = new DefaultCache();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return MobSDK.getContext().getSharedPreferences("bbssdk_cache", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return prefs().getString(key, null);
	}

	private void put(String key, String value) {
		// apply() writes to disk in the background, but the next get sees the new value at once.
		prefs().edit().putString(key, value).apply();
	}

	@Override
	public String getForumRealKey() {
		return get("forumKey");
	}

	@Override
	public String getForumRealSecret() {
		return get("forumSecret");
	}

	@Override
	public void setForumRealKey(String key) {
		put("forumKey", key);
	}

	@Override
	public void setForumRealSecret(String secret) {
		put("forumSecret", secret);
	}

	@Override
	public String getCommonsDUID() {
		return get("duid");
	}

	@Override
	public void setCommonsDUID(String duid) {
		put("duid", duid);
	}

	@Override
	public void setAccessToken(String accessToken) {
		put("accessToken", accessToken);
	}

	@Override
	public String getAccessToken() {
		return get("accessToken");
	}

	/** The user stored under the current access token, null when none is. */
	@Override
	public User getBufferedUser() throws InvalidUserException {
		String token = getAccessToken();
		// A missing or empty token throws, so a caller can tell no token (exception) from a token
		// with no stored user (null).
		if (StringUtils.isEmpty(token)) {
			throw new InvalidUserException();
		}
		String json = get("user_" + token);
		if (json == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			// getLong throws when uid is absent or not a number, which lands in the catch and
			// gives null; userName and avatar fall back to null.
			user.uid = object.getLong("uid");
			user.userName = object.optString("userName", null);
			user.avatar = object.optString("avatar", null);
			return user;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public void setBufferedUser(User user) {
		try {
			// The key comes from the current token: token "abc" gives "user_abc", a null token
			// gives "user_null". A null user stores null, which the getter reads back as no user.
			put("user_" + getAccessToken(), user == null ? null : new JSONObject()
					.put("uid", user.uid).put("userName", user.userName).put("avatar", user.avatar).toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void setNewsOpenSettings(int isOpenNewsProduct) {
		prefs().edit().putInt("newsOpen", isOpenNewsProduct).apply();
	}

	@Override
	public int getNewsOpenSettings() {
		// 0 when the setting was never stored.
		return prefs().getInt("newsOpen", 0);
	}
}
