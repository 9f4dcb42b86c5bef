/*
 * Stand-in for the maker's device registration service (not rebuilt): gives a stable id for this
 * device and app, derived from the device's ANDROID_ID and the package name.
 */
package com.mob.commons.authorize;

import android.content.Context;
import android.provider.Settings;

import com.mob.MobSDK;
import com.mob.commons.MobProduct;
import com.mob.tools.utils.Data;

public class DeviceAuthorizer {
	public static String authorize(MobProduct product) {
		Context context = MobSDK.getContext();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return Data.MD5(androidId + ":" + context.getPackageName());
	}
}
