package com.mob.bbssdk.impl;

import java.util.Map;

/** Server answer: body text, header map and HTTP status code. */
public class ResponseBody {
	public String response;
	@SuppressWarnings("rawtypes")
	public Map headerMap;
	public int code;
}
