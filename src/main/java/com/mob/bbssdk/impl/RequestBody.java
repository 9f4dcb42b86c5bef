package com.mob.bbssdk.impl;

import java.util.Map;

/** Encoded request: body text and header map. */
public class RequestBody {
	public String request;
	public Map<String, Object> headerMap;
}
