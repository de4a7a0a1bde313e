/*
 * Runs the version-check request on its own thread and exposes the platform that started it, so
 * the request can report SUCCESS to that platform's callback.
 */
package com.garnetix.engine;

import android.content.res.Resources;

public final class CheckVersionThread extends Thread {
	private GarnetixPlatform platform;
	private final Resources resources;
	CheckVersionThread(GarnetixPlatform platform, Resources resources) {
		this.platform =	platform;
		this.resources = resources;
	}

	@Override
	public final void run() {
		new CheckVersionRequest(this, resources).connect();
	}
	public static GarnetixPlatform getPlatform(CheckVersionThread thread){
		return thread.platform;
	}
}
