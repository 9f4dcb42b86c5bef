/*
 * Stand-in for the maker's log collector type (outside code that can't be had): names the SDK a
 * logger writes for.
 */
package com.mob.commons.logcollector;

public abstract class LogsCollector {
	protected abstract int getSDKVersion();

	protected abstract String getSDKTag();
}
