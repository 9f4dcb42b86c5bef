/*
 * Stand-in for the maker's product description of this SDK (outside code that can't be had).
 */
package com.mob.commons;

public class BBSSDK implements MobProduct {
	/** Version 2.4.1, the SDK version Settings sends. */
	public static final int SDK_VERSION_CODE = 20401;

	@Override
	public String getProductTag() {
		return "BBSSDK";
	}

	@Override
	public int getSdkver() {
		return SDK_VERSION_CODE;
	}
}
