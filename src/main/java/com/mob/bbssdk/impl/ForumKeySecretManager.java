package com.mob.bbssdk.impl;

/** Forum key and secret, as the cache holds them. */
public class ForumKeySecretManager {
	public static String getForumKey() {
		return BBSSDKCache.getCacheInstance().getForumRealKey();
	}
}
