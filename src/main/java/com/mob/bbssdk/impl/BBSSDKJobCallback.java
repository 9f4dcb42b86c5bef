/*
 * Receives a job's converted result, or its error code and cause, tagged with api and action.
 */
package com.mob.bbssdk.impl;

import com.mob.bbssdk.API;

public interface BBSSDKJobCallback<R> {
	public void onSuccess(API api, int action, R r);
	public void onError(API api, int action, int errorCode, Throwable details);
}
