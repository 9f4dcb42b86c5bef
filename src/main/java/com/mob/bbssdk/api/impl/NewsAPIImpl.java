/*
 * Implements NewsAPI with no calls of its own beyond the shared APIImpl request helpers.
 */
package com.mob.bbssdk.api.impl;

import com.mob.bbssdk.api.NewsAPI;

public class NewsAPIImpl extends APIImpl implements NewsAPI {
}
