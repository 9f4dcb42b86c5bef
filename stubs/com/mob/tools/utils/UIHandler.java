/*
 * Stand-in for the maker's main-thread handler (outside code that can't be had).
 */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {
	/** Runs the callback on the main thread with a message of this what. */
	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
	}
}
