/*
 * Restarts tracking after the worker thread dies: resets started and worker, then calls start().
 */
package com.gemius.sdk.adocean.internal.network;

final class TrackingExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		TrackingQueue.started = false;
		TrackingQueue.worker = null;
		TrackingQueue.start();
	}

}
