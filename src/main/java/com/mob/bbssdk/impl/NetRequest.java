package com.mob.bbssdk.impl;

/** 网络请求接口; httpMethod 1 is GET and 2 is POST. */
public interface NetRequest {
	ResponseBody request(int httpMethod, String url, RequestBody body) throws Throwable;
}
