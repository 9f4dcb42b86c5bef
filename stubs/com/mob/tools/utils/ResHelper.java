/*
 * Stand-in for the maker's resource and cast helper (outside code that can't be had).
 */
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {
	@SuppressWarnings("unchecked")
	public static <T> T forceCast(Object obj) {
		return (T) obj;
	}

	/**
	 * null gives the default. A number is converted to the default's number type, so an Integer
	 * read with 0L comes back a Long.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T forceCast(Object obj, T defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		if (obj instanceof Number && defaultValue instanceof Number) {
			Number number = (Number) obj;
			if (defaultValue instanceof Long) {
				return (T) Long.valueOf(number.longValue());
			} else if (defaultValue instanceof Integer) {
				return (T) Integer.valueOf(number.intValue());
			} else if (defaultValue instanceof Double) {
				return (T) Double.valueOf(number.doubleValue());
			} else if (defaultValue instanceof Float) {
				return (T) Float.valueOf(number.floatValue());
			}
		}
		return (T) obj;
	}

	/** The id of the string resource with this name, 0 when there is none. */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
