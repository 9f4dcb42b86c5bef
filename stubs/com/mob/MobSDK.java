/*
 * Stand-in for the maker's MobSDK entry point (outside code that can't be had): only what the
 * project calls.
 */
package com.mob;

import android.app.ActivityThread;
import android.content.Context;

public class MobSDK {
	/** The running application. */
	public static Context getContext() {
		return ActivityThread.currentApplication();
	}
}
