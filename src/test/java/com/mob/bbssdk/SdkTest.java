/*
 * Checks SDK pieces that need no forum server, under Robolectric: which implementation getApi
 * gives per interface, how Settings fills request and header maps from the cache, the password
 * cipher, the Unicode helpers, typed reads in RspMapHelper, Notification type matching, and the
 * two WX callback activities.
 */
package com.mob.bbssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cyrelia.duibai.wxapi.WXEntryActivity;
import com.cyrelia.duibai.wxapi.WXPayEntryActivity;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.api.NewsAPI;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.api.impl.ForumAPIImpl;
import com.mob.bbssdk.api.impl.NewsAPIImpl;
import com.mob.bbssdk.api.impl.UserAPIImpl;
import com.mob.bbssdk.impl.BBSSDKCache;
import com.mob.bbssdk.impl.CacheInterface;
import com.mob.bbssdk.model.Notification;
import com.mob.bbssdk.utils.EncryptUtils;
import com.mob.bbssdk.utils.RspMapHelper;
import com.mob.bbssdk.utils.UnicodeUtils;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.tools.utils.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	/**
	 * An API interface with no implementation, to see what getApi does for an unknown type.
	 */
	interface UnknownAPI extends API {}

	@Test
	public void getApiHandsOutTheImplementations() {
		assertTrue(BBSSDK.getApi(ForumAPI.class) instanceof ForumAPIImpl);
		assertTrue(BBSSDK.getApi(UserAPI.class) instanceof UserAPIImpl);
		assertTrue(BBSSDK.getApi(NewsAPI.class) instanceof NewsAPIImpl);
		// An unknown interface gives null rather than throwing; the first log entry under the
		// BBSSDK tag names a NullPointerException.
		assertNull(BBSSDK.getApi(UnknownAPI.class));
		assertTrue(ShadowLog.getLogsForTag("BBSSDK").get(0).msg.contains("NullPointerException"));
	}

	@Test
	public void settingsFillTheRequestAndHeaderMaps() throws Exception {
		BBSSDK.ensureInit();
		CacheInterface cache = BBSSDKCache.getCacheInstance();
		cache.setAccessToken("token");
		cache.setForumRealKey("forumKey");
		// strDUID is a static in Settings, so it is cleared by reflection before each case;
		// otherwise getDUID would answer with a value an earlier call kept, not the cached one.
		Field duid = Settings.class.getDeclaredField("strDUID");
		duid.setAccessible(true);
		duid.set(null, null);
		cache.setCommonsDUID("cached");
		assertEquals("cached", Settings.getDUID());

		duid.set(null, null);
		cache.setCommonsDUID(null);
		// With no cached DUID, the request's duid must equal what DeviceAuthorizer gives, and that
		// value is written back to the cache.
		String authorized = DeviceAuthorizer.authorize(new com.mob.commons.BBSSDK());
		HashMap<String, Object> request = Settings.getInfoRequest();
		assertEquals(List.of("com.cyrelia.duibai", "3.1.8", "2.4.1", "token", "forumKey", authorized),
				List.of(request.get("apppkg"), request.get("appver"), request.get("sdkver"), request.get("token"),
						request.get("appkey"), request.get("duid")));
		assertEquals(authorized, cache.getCommonsDUID());

		HashMap<String, Object> own = new HashMap<String, Object>(Map.of("appkey", "own"));
		// attachInfoRequest keeps an appkey the map already holds instead of putting the forum key
		// over it.
		assertEquals("own", Settings.attachInfoRequest(own).get("appkey"));
		HashMap<String, Object> header = Settings.attachInfoHeader(own);
		// The header, by contrast, carries the forum key as appkey, the access token, the
		// User-Identity value and an "i" entry holding apppkg= text.
		assertEquals(List.of("forumKey", "token", "BBSSDK/20401"),
				List.of(header.get("appkey"), header.get("token"), header.get("User-Identity")));
		assertTrue(((String) header.get("i")).contains("apppkg=com.cyrelia.duibai"));
	}

	@Test
	public void encryptPasswordDecryptsWithTheKeyAndEndsWithIt() throws Exception {
		// The result is Base64 cipher text followed by the key; the check strips the last two
		// characters, the length of "k1", and decrypts with AES/ECB/PKCS5 using the first 16
		// characters of the key's MD5 text as key bytes.
		String encrypted = EncryptUtils.encryptPassword("pass word", "k1");
		assertTrue(encrypted.endsWith("k1"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Data.MD5("k1").substring(0, 16).getBytes(), "AES"));
		byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted.substring(0, encrypted.length() - 2)));
		assertEquals("pass word", new String(plain, "UTF-8"));
	}

	@Test
	public void unicodeUtilsEncodeAndDecode() {
		assertEquals("\\u6d4b\\u8bd5", UnicodeUtils.gbEncoding("测试"));
		assertEquals("a测试b", UnicodeUtils.decodeUnicode("a\\u6d4b\\u8bd5b"));
		assertEquals("\\uZZZZx", UnicodeUtils.decodeUnicode("\\uZZZZx"));
		assertEquals("ab\\u12", UnicodeUtils.decodeUnicode("ab\\u12"));
	}

	@Test
	public void rspMapHelperReadsTypedValues() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", "12");
		map.put("int", 7);
		map.put("flag", "true");
		RspMapHelper helper = new RspMapHelper(map);
		// A missing string reads as "", the text "12" parses as int and long, a missing boolean is
		// false, and getDouble on the Integer 7 gives 0.0.
		assertEquals(List.of("", 12, 12L, 7, 7L, 0.0, true, false), List.of(helper.getString("none"),
				helper.getInteger("text"), helper.getLong("text"), helper.getInteger("int"), helper.getLong("int"),
				helper.getDouble("int"), helper.getBoolean("flag"), helper.getBoolean("none")));
		assertThrows(IllegalArgumentException.class, () -> new RspMapHelper(null));
	}

	@Test
	public void notificationTypeMatchesTheServerKey() {
		Notification notification = new Notification();
		assertNull(notification.getType());
		notification.type = "post";
		// The key "post" maps to TYPE.COMMENT; matching is case-sensitive, so "POST" gives null.
		assertEquals(Notification.TYPE.COMMENT, notification.getType());
		notification.type = "POST";
		assertNull(notification.getType());
	}

	@Test
	public void weChatCallbackActivitiesCloseAndPaymentIsUnpaid() {
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		assertTrue(pay.isFinishing());
		// The payment activity finishes with RESULT_CANCELED as its result code.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
	}
}
