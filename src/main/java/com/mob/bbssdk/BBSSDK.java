/*
 * Lazily creates and initializes one shared BBSSDKImpl on first use, then passes API lookups to
 * it.
 */
package com.mob.bbssdk;

import com.mob.bbssdk.impl.BBSSDKImpl;

public class BBSSDK {
	private static BBSSDKImpl impl;

	public static synchronized void ensureInit() {
		if (impl == null) {
			impl = new BBSSDKImpl();
			impl.init();
		}
	}

	public static <T extends API> T getApi(Class<T> clazz) {
		ensureInit();
		return impl.getApi(clazz);
	}

}
