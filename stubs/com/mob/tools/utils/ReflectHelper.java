/*
 * Stand-in for the maker's reflection helper (outside code that can't be had).
 */
package com.mob.tools.utils;

import java.lang.reflect.Field;

public class ReflectHelper {
	/** A bare class name such as "System" is taken from java.lang. */
	public static Object getStaticField(String className, String fieldName) throws Throwable {
		Field field = Class.forName(className.indexOf('.') < 0 ? "java.lang." + className : className)
				.getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(null);
	}
}
