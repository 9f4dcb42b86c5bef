/*
 * Holds the single process-wide LoggerInterface; getLogInstance throws RuntimeException until init
 * has stored a non-null one.
 */
package com.mob.bbssdk.impl;

/** 日志 */
public class BBSSDKLog {
	protected static LoggerInterface logger;
	
	private BBSSDKLog() {}
	
	public static void init(LoggerInterface l) {
	    logger = l;
	}
	
	public static LoggerInterface getLogInstance() {
		if (logger == null)
			throw new RuntimeException("Please invoke init before");
		return logger;
	}
	
}
