/*
 * Stand-in for the maker's product type (outside code that can't be had): a product's tag and
 * version.
 */
package com.mob.commons;

public interface MobProduct {
	String getProductTag();

	int getSdkver();
}
