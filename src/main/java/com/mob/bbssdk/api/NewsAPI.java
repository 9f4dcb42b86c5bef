/*
 * Empty marker for news calls; BBSSDK.getApi answers it with NewsAPIImpl.
 */
package com.mob.bbssdk.api;

import com.mob.bbssdk.API;

public interface NewsAPI extends API {
}
