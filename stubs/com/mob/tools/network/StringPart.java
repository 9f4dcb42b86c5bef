/*
 * Stand-in for the maker's text request body (outside code that can't be had).
 */
package com.mob.tools.network;

public class StringPart {
	private final StringBuilder text = new StringBuilder();

	public StringPart append(String s) {
		text.append(s);
		return this;
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
