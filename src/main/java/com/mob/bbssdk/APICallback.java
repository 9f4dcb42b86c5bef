package com.mob.bbssdk;

/**
 * Receives the outcome of one API call.
 */
public interface APICallback<T> {
	public void onSuccess(API api, int action, T result);
	public void onError(API api, int action, int errorCode, Throwable details);
}
