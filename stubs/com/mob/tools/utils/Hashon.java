/*
 * Stand-in for the maker's JSON helper (outside code that can't be had), over org.json.
 */
package com.mob.tools.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Hashon {
	/** A JSON object as a HashMap, nested objects as HashMaps and arrays as ArrayLists. */
	public HashMap<String, Object> fromJson(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException("not a JSON object: " + json, e);
		}
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
