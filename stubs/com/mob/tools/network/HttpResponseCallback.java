/*
 * Stand-in for the maker's HTTP answer callback (outside code that can't be had).
 */
package com.mob.tools.network;

public interface HttpResponseCallback {
	void onResponse(HttpConnection conn) throws Throwable;
}
