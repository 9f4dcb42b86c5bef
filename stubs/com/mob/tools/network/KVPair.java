/*
 * Stand-in for the maker's name/value pair (outside code that can't be had).
 */
package com.mob.tools.network;

public class KVPair<T> {
	public final String name;
	public final T value;

	public KVPair(String name, T value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
