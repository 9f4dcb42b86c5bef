package com.mob.bbssdk.impl;

import java.net.SocketTimeoutException;

/**
 * Runs execute() on a new thread. A socket timeout goes to onTimeout, any other failure to onError.
 */
public abstract class ThreadJob {
	private final String name;

	public ThreadJob(String name) {
		this.name = name;
	}

	public abstract void execute() throws Throwable;

	protected abstract void onTimeout(Throwable t);

	protected abstract void onError(Throwable t);

	public void start() {
		new Thread("ThreadJob " + name) {
			@Override
			public void run() {
				try {
					execute();
				} catch (SocketTimeoutException t) {
					onTimeout(t);
				} catch (Throwable t) {
					onError(t);
				}
			}
		}.start();
	}
}
