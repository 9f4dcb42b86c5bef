/*
 * Implements UserAPI with no calls of its own beyond the shared APIImpl request helpers.
 */
package com.mob.bbssdk.api.impl;

import com.mob.bbssdk.api.UserAPI;

public class UserAPIImpl extends APIImpl implements UserAPI {
}
