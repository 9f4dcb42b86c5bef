/*
 * Gathers app, device and SDK facts once when the class loads, and resolves and caches a device
 * identifier (DUID). It builds the common parameter maps that requests and headers carry. The DUID
 * comes from memory, then from BBSSDKCache, then from DeviceAuthorizer, and each hit is kept for
 * later calls. The access token and forum key are read fresh on every map build, while the device
 * values stay fixed after class load.
 */
package com.mob.bbssdk;

import android.os.Build;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.bbssdk.impl.BBSSDKCache;
import com.mob.bbssdk.impl.BBSSDKLog;
import com.mob.bbssdk.impl.CacheInterface;
import com.mob.bbssdk.impl.ForumKeySecretManager;
import com.mob.commons.MobProduct;
import com.mob.commons.MobProductCollector;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.tools.utils.DeviceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**公共字段的初始化的类**/
public class Settings {
	private static String strPackageName;
	private static String strAppVersionName;
	private static String strDeviceName;
	private static String strManufacturer;
	private static String strModel;
	private static String strOSVersionName;
	private static String strSDKVer;
	private static String strNetworkType;
	private static String strBrand;
	private static String strDUID = null;

	static {
		// The values below are read only this once, so later changes such as a switch of network
		// type are not reflected in strNetworkType.
		DeviceHelper dHelper = DeviceHelper.getInstance(MobSDK.getContext());
		strDeviceName = Build.MODEL;
		strSDKVer = "2.4.1";
		strPackageName = dHelper.getPackageName();
		strAppVersionName = dHelper.getAppVersionName();
		strManufacturer = dHelper.getManufacturer();
		strModel = dHelper.getModel();
		strOSVersionName = dHelper.getOSVersionName();
		strNetworkType = dHelper.getNetworkTypeForStatic();
		strBrand = Build.BRAND;
		// Warms the DUID here and discards the return value: a non-empty result is stored in
		// strDUID, while an empty one leaves it null so that later calls try again.
		getDUID();
	}

	public static String getStrPackageName() {
		return strPackageName;
	}

	public static String getStrAppVersionName() {
		return strAppVersionName;
	}

	public static String getStrManufacturer() {
		return strManufacturer;
	}

	public static String getStrModel() {
		return strModel;
	}

	public static String getStrOSVersionName() {
		return strOSVersionName;
	}

	public static String getStrNetworkType() {
		return strNetworkType;
	}

	/**
	 * Synchronized so that only one thread at a time runs the lookup chain. This keeps two
	 * concurrent first calls from both reaching DeviceAuthorizer.
	 */
	public synchronized static String getDUID() {
		if (!TextUtils.isEmpty(strDUID)) {
			return strDUID;
		}
		CacheInterface cache = BBSSDKCache.getCacheInstance();
		String duid = cache.getCommonsDUID();
		if (!TextUtils.isEmpty(duid)) {
			strDUID = duid;
			return strDUID;
		}

		duid = DeviceAuthorizer.authorize(new com.mob.commons.BBSSDK());
		if (!TextUtils.isEmpty(duid)) {
			cache.setCommonsDUID(duid);
			strDUID = duid;
			return strDUID;
		} else {
			BBSSDKLog.getLogInstance().w("DUID is invalid!");
			// strDUID is still null or empty here, so callers must handle an empty DUID.
			return strDUID;
		}
	}

	public static HashMap<String, Object> getInfoRequest() {
		return attachInfoRequest(null);
	}

	/**
	 * Fills the given map in place and returns that same map. These keys overwrite any values the
	 * caller already put in it.
	 */
	public static HashMap<String, Object> attachInfoRequest(HashMap<String ,Object> data) {
		if (data == null) {
			data = new HashMap<String, Object>();
		}
		data.put("deviceName", strDeviceName);
		data.put("apppkg", strPackageName);
		data.put("appver", strAppVersionName);
		data.put("sdkver", strSDKVer);
		data.put("plat", 1);
		data.put("factory", strManufacturer);
		data.put("model", strModel);
		data.put("sysver", strOSVersionName);
		data.put("networkType", strNetworkType);
		data.put("brand", strBrand);
		data.put("token", getAccessToken());
		data.put("duid", getDUID());
		// A caller-supplied appkey is kept; otherwise the forum key is used.
		if(!data.containsKey("appkey")){
			data.put("appkey", ForumKeySecretManager.getForumKey());
		}
		data.put("version", strSDKVer);
		data.put("os", "Android");
		return data;
	}

	public static HashMap<String, Object> getInfoHeader() {
		return attachInfoHeader(null);
	}

	public static HashMap<String, Object> attachInfoHeader(HashMap<String ,Object> data) {
		if (data == null) {
			data = new HashMap<String, Object>();
		}
		// "i" packs several app and device fields into one semicolon-separated string.
		data.put("i", getHeaderInfoForI());
		data.put("deviceName", strDeviceName);
		data.put("factory", strManufacturer);
		data.put("networkType", strNetworkType);
		data.put("token", getAccessToken());
		data.put("appkey", ForumKeySecretManager.getForumKey());
		data.put("version", strSDKVer);
		data.put("os", "Android");
		data.put("duid", getDUID());
		ArrayList<MobProduct> products = MobProductCollector.getProducts();
		String uid = MobProductCollector.getUserIdentity(products);
		data.put("User-Identity", uid);
		return data;
	}

	/**
	 * Joins eight fields as "key=value" pairs separated by ";" (for example
	 * "plat=1;sdkver=2.4.1"). The order follows HashMap iteration, so it is not fixed.
	 */
	private static String getHeaderInfoForI() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("apppkg", strPackageName);
		data.put("appver", strAppVersionName);
		data.put("brand", strBrand);
		data.put("duid", getDUID());
		data.put("model", strModel);
		data.put("plat", 1);
		data.put("sdkver", strSDKVer);
		data.put("sysver", strOSVersionName);
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + ";");
		}
		// Drops the trailing ";". The map always holds eight entries, so the buffer is never empty
		// at this point.
		sb.deleteCharAt(sb.length() -1);
		return sb.toString();
	}

	/**
	 * Null-safe on the cache instance and returns null when it is missing; setAccessToken below
	 * has no such check.
	 */
	protected static String getAccessToken() {
		return BBSSDKCache.getCacheInstance() == null ? null : BBSSDKCache.getCacheInstance().getAccessToken();
	}

	protected static void setAccessToken(String token) {
		BBSSDKCache.getCacheInstance().setAccessToken(token);
	}
}
