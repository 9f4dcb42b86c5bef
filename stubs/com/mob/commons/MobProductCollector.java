/*
 * Stand-in for the maker's product registry (outside code that can't be had): the products in this
 * app, and the User-Identity text naming them.
 */
package com.mob.commons;

import java.util.ArrayList;

public class MobProductCollector {
	/** This app holds one product, the forum SDK. */
	public static ArrayList<MobProduct> getProducts() {
		ArrayList<MobProduct> products = new ArrayList<MobProduct>();
		products.add(new BBSSDK());
		return products;
	}

	/** Each product as tag/version, separated by spaces, e.g. "BBSSDK/20401". */
	public static String getUserIdentity(ArrayList<MobProduct> products) {
		StringBuilder sb = new StringBuilder();
		for (MobProduct product : products) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(product.getProductTag()).append('/').append(product.getSdkver());
		}
		return sb.toString();
	}
}
