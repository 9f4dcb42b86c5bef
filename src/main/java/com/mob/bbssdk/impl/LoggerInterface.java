/*
 * Logging contract with levels v, d, i, w and e, each taking a throwable, a message with format
 * arguments, or both, plus crash for a throwable; every method returns an int.
 */
package com.mob.bbssdk.impl;

/** 日志接口 */
public interface LoggerInterface {
	int v(Throwable t);
	int v(Object msg, Object... args);
	int v(Throwable t, Object msg, Object... args);

	int d(Throwable t);
	int d(Object msg, Object... args);
	int d(Throwable t, Object msg, Object... args);

	int i(Throwable t);
	int i(Object msg, Object... args);
	int i(Throwable t, Object msg, Object... args);

	int w(Throwable t);
	int w(Object msg, Object... args);
	int w(Throwable t, Object msg, Object... args);

	int e(Throwable t);
	int e(Object msg, Object... args);
	int e(Throwable t, Object msg, Object... args);

	int crash(Throwable t);
}
