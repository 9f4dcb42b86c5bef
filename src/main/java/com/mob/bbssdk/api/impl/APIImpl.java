package com.mob.bbssdk.api.impl;

import android.content.Context;

import com.mob.MobSDK;
import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.Settings;
import com.mob.bbssdk.impl.BBSSDKJobCallback;
import com.mob.bbssdk.impl.BBSSDKJobSchedule;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every API implementation: the job schedule requests go through, and the shared request
 * parts (maps, server URL, header).
 */
public abstract class APIImpl implements API {
	protected BBSSDKJobSchedule<Map<String, Object>> jobSchedule;

	public void setJobSchedule(BBSSDKJobSchedule<Map<String, Object>> jobSchedule) {
		this.jobSchedule = jobSchedule;
	}

	public static HashMap<String, Object> getCommonRequestMap() {
		return new HashMap<String, Object>();
	}

	public static HashMap<String, Object> getCommonAppInfoRequestMap() {
		return Settings.getInfoRequest();
	}

	public static void putNotNullValueToHashMap(HashMap<String, Object> map, String key, Object value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	/** The forum server's address, the BBS_CONFIG_HOSTURL string resource. */
	protected String getServerUrl() {
		Context context = MobSDK.getContext();
		return context.getResources().getString(ResHelper.getStringRes(context, "BBS_CONFIG_HOSTURL"));
	}

	/** Settings.attachInfoHeader fills it when the request is sent. */
	protected HashMap<String, Object> getCommonHeader() {
		return new HashMap<String, Object>();
	}

	/**
	 * Job callback made from the caller's APICallback, which may be null. Subclasses turn the
	 * response into the caller's result; errors are handed on as they come.
	 */
	public abstract class Callback implements BBSSDKJobCallback<Map<String, Object>> {
		private final APICallback<?> callback;

		public Callback(APICallback<?> callback) {
			this.callback = callback;
		}

		@Override
		public void onError(API api, int action, int errorCode, Throwable details) {
			if (callback != null) {
				callback.onError(api, action, errorCode, details);
			}
		}
	}
}
