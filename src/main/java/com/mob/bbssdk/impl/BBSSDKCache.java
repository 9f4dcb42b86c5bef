/*
 * Holds the single process-wide CacheInterface; getCacheInstance throws RuntimeException until
 * init has stored a non-null one.
 */
package com.mob.bbssdk.impl;

/** 缓存 */
public class BBSSDKCache {
	protected static CacheInterface cache;
	
	private BBSSDKCache() {}
	
	public static void init(CacheInterface c) {
	    cache = c;
	}
	
	public static CacheInterface getCacheInstance() {
		if (cache == null)
			throw new RuntimeException("Please invoke init before");
		return cache;
	}
	
}
