/*
 * All four DataCoder steps ignore the api, action and cache arguments, so every call is coded
 * alike; only the request body changes, from map to JSON text.
 */
package com.mob.bbssdk.impl.def;

import com.mob.bbssdk.API;
import com.mob.bbssdk.impl.DataCoder;
import com.mob.bbssdk.impl.ResponseBody;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * No encryption: the body map goes out as JSON text, headers and the answer pass as they are.
 */
public class DefaultDataCoder implements DataCoder {

	@Override
	public String encodeRequestBody(API api, int action, HashMap<String, Object> bodyMap, Map<String, Object> cache) {
		// Example: the map {fid=1} becomes the text {"fid":1}.
		return new JSONObject(bodyMap).toString();
	}

	@Override
	public Map<String, Object> encodeRequestHeader(API api, int action, HashMap<String, Object> headMap, Map<String, Object> cache) {
		return headMap;
	}

	@Override
	public Map decodeResponseHeader(API api, int action, ResponseBody body, Map<String, Object> cache) {
		return body.headerMap;
	}

	@Override
	public String decodeResponseBody(API api, int action, ResponseBody body, Map<String, Object> cache) {
		return body.response;
	}
}
