package com.gemius.sdk.adocean.internal.network;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import com.gemius.sdk.adocean.internal.model.AppContext;
import com.gemius.sdk.adocean.internal.util.Logger;

/**
 * Drains pendingHits one hit at a time. Failed hits wait in retryHits, which is merged back after
 * a 10 second pause. The loop exits once both queues are empty.
 */
final class TrackingWorker implements Runnable {

	@Override
	public void run() {
		// The loop continues while finished is false, and the else branch sets it to true to end
		// the loop.
		TrackingQueue.finished=false;
		while(!TrackingQueue.finished) {
			while(TrackingQueue.hasPending() && !TrackingQueue.finished) {
				TrackingHit hit = TrackingQueue.pollHit();
				if(hit!=null) {
					// The placeholder is replaced at send time, not at enqueue time, so each retry
					// sends a fresh timestamp.
					String url = hit.url.replace("[TIMESTAMP]",
							String.valueOf(System.currentTimeMillis()));
					Logger.debug("Sending tracking hit: "+url+
							" Events left:"+TrackingQueue.pendingHits.size());
					DefaultHttpClient httpclient = new DefaultHttpClient();
					// Shares the app's cookie store, so cookies set by tracking responses persist
					// across hits.
					httpclient.setCookieStore(PersistentCookieStore.getInstance(AppContext.context));
					// Allows 4 s to read and 8 s to connect, so one stalled hit blocks the queue
					// for at most about 12 s per attempt.
					HttpConnectionParams.setSoTimeout(httpclient.getParams(), 
							4*1000);
					HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
							8*1000);
					HttpGet httpGet = new HttpGet();
					httpGet.setHeader("User-Agent", UserAgentProvider.getUserAgent());
					try {
						URI trackURI = new URI(url);
						// Check if schema was appended
						if(trackURI.getScheme()==null) {
							String httpPrefix = "http://";
							if(url.startsWith("//")) httpPrefix = "http:";
							url = httpPrefix+url;
							trackURI = new URI(url);
						}
						httpGet.setURI(trackURI);
						HttpResponse response = httpclient.execute(httpGet);
						// Only status 200 counts as success. Any other code, including other 2xx
						// codes, is retried.
						if(response.getStatusLine().getStatusCode()!=200) {
							TrackingQueue.retry(hit);
						}						
					} catch (Throwable e) {
						TrackingQueue.retry(hit);
					} finally {
						httpclient.getConnectionManager().shutdown();
					}
				}
			}	
			if(!TrackingQueue.finished && !TrackingQueue.retryHits.isEmpty()) {
				try {
					// Sleeps outside the lock, so enqueue and retry are not blocked during the 10
					// second wait.
					Thread.sleep(10*1000);
				} catch (Exception e) {}
				synchronized(TrackingQueue.lock) {
					TrackingQueue.pendingHits.addAll(TrackingQueue.retryHits);
					TrackingQueue.retryHits.clear();
				}
			} else {
				TrackingQueue.finished=true;
			}
		}
		// Resets the state so that the next enqueue starts a new worker thread. A hit enqueued while
		// started was still true started none, so it is picked up here.
		synchronized(TrackingQueue.lock) {
			TrackingQueue.finished = false;
			TrackingQueue.started = false;
			TrackingQueue.worker = null;
		}
		if(TrackingQueue.hasPending()) TrackingQueue.start();
	}
}
