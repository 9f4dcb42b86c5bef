/*
 * Stand-in for the maker's logger base (outside code that can't be had): every level is written to
 * android.util.Log under the subclass's SDK tag, args formatted into the message.
 */
package com.mob.tools.log;

import android.util.Log;

import com.mob.commons.logcollector.LogsCollector;

import java.util.HashMap;

public abstract class NLog {
	private static final HashMap<String, LogsCollector> COLLECTORS = new HashMap<String, LogsCollector>();

	protected abstract String getSDKTag();

	public static synchronized void setCollector(String tag, LogsCollector collector) {
		COLLECTORS.put(tag, collector);
	}

	private int log(int priority, Throwable t, Object msg, Object... args) {
		String text = msg == null ? "" : args == null || args.length == 0 ? String.valueOf(msg)
				: String.format(String.valueOf(msg), args);
		if (t != null) {
			text = (text.isEmpty() ? "" : text + '\n') + Log.getStackTraceString(t);
		}
		return Log.println(priority, getSDKTag(), text);
	}

	public int v(Throwable t) {
		return log(Log.VERBOSE, t, null);
	}

	public int v(Object msg, Object... args) {
		return log(Log.VERBOSE, null, msg, args);
	}

	public int v(Throwable t, Object msg, Object... args) {
		return log(Log.VERBOSE, t, msg, args);
	}

	public int d(Throwable t) {
		return log(Log.DEBUG, t, null);
	}

	public int d(Object msg, Object... args) {
		return log(Log.DEBUG, null, msg, args);
	}

	public int d(Throwable t, Object msg, Object... args) {
		return log(Log.DEBUG, t, msg, args);
	}

	public int i(Throwable t) {
		return log(Log.INFO, t, null);
	}

	public int i(Object msg, Object... args) {
		return log(Log.INFO, null, msg, args);
	}

	public int i(Throwable t, Object msg, Object... args) {
		return log(Log.INFO, t, msg, args);
	}

	public int w(Throwable t) {
		return log(Log.WARN, t, null);
	}

	public int w(Object msg, Object... args) {
		return log(Log.WARN, null, msg, args);
	}

	public int w(Throwable t, Object msg, Object... args) {
		return log(Log.WARN, t, msg, args);
	}

	public int e(Throwable t) {
		return log(Log.ERROR, t, null);
	}

	public int e(Object msg, Object... args) {
		return log(Log.ERROR, null, msg, args);
	}

	public int e(Throwable t, Object msg, Object... args) {
		return log(Log.ERROR, t, msg, args);
	}

	public int crash(Throwable t) {
		return log(Log.ASSERT, t, "crash");
	}
}
