/*
 * Static queue of tracking URLs sent by one background worker at a time. enqueue adds a hit and
 * starts the worker if none is running. The worker polls pendingHits, and failed hits come back
 * through retry into retryHits for a later pass. lock guards the changes made to both queues here.
 */
package com.gemius.sdk.adocean.internal.network;

import android.text.TextUtils;

import com.gemius.sdk.adocean.internal.util.Logger;

import java.util.LinkedList;
import java.util.Queue;

public final class TrackingQueue {
	
	static Object lock = new Object();
	static Thread worker;
	static boolean started = false;

	static Queue<TrackingHit> pendingHits = new LinkedList<TrackingHit>();
	static Queue<TrackingHit> retryHits = new LinkedList<TrackingHit>();
	static boolean finished;

	public static void start() {
		synchronized(lock) {
			// started allows only one worker at a time; the worker resets it when it ends, and so
			// does TrackingExceptionHandler.
			if(!started) {
				started = true;
				worker = new Thread(new TrackingWorker());
				worker.setUncaughtExceptionHandler(new TrackingExceptionHandler());
				worker.start();
			}	
		}
	}
	
	public static void retry(TrackingHit hit) {
		synchronized (lock) {
			// TrackingHit does not override equals, so this matches only the very same hit object.
			if(!retryHits.contains(hit)) {
				hit.retryCount++;
				// A hit is sent at most four times. Failures one to three raise retryCount to 1, 2
				// and 3 and requeue the hit, and the fourth failure makes it 4 and drops it.
				if(hit.retryCount<=3) {
					Logger.warn("Sending tracking hit failed, retrying ("+
							hit.retryCount+"): "+hit.url);
					retryHits.add(hit);
				} else {
					Logger.warn("Sending tracking hit failed after retries: "+
							hit.url);
				}
			}
			Logger.debug("Added retry track event:"+retryHits.size());
		}
	}
	
	public static void enqueue(String url) {
		// Null or empty URLs are ignored.
		if (TextUtils.isEmpty(url)) return;
		TrackingHit hit = new TrackingHit(url);
		synchronized (lock) {
			if(!pendingHits.contains(hit)) {
				pendingHits.add(hit);
			}	
			Logger.debug("Added track event:"+pendingHits.size());
		}
		// started is read outside the lock here, and start() checks it again under the lock.
		if(!started) start();
	}
	
	static boolean hasPending() {
		synchronized (lock) {
			boolean hasMore = !pendingHits.isEmpty();
			Logger.debug("More updates:"+hasMore+" size:"+
					pendingHits.size());
			return hasMore;
		}
	}

	static TrackingHit pollHit() {
		synchronized (lock) {
			return pendingHits.poll();
		}
	}
}
