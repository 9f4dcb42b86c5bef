package com.mob.bbssdk.api;

import com.mob.bbssdk.utils.StringUtils;

/**
 * Plugin mode: while a plugin server URL is set, every forum call goes to that one endpoint.
 */
public class APIPlugin {
	private static volatile String pluginServerUrl;

	/** A null or empty URL turns plugin mode off. */
	public static void setPluginServerUrl(String url) {
		pluginServerUrl = url;
	}

	public static String getPluginServerUrl() {
		return pluginServerUrl;
	}

	public static boolean isEnablePluginMode() {
		return !StringUtils.isEmpty(pluginServerUrl);
	}
}
