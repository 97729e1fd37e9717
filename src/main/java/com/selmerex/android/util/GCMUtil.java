/*
 * Registers the device for Google Cloud Messaging and sends the registration ID to the app's
 * backend. The ID is kept in private shared preferences together with the app version it was
 * obtained under. If the ID is missing or the version does not match, registerForGCM registers
 * again, which stores the new ID and then posts it. Backend registration and unregistration each
 * run as an AsyncTask that POSTs to a URL built from string resources, the API key and the ID.
 */
package com.selmerex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selmerex.android.R;
import com.selmerex.android.ui.SplashActivity;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class GCMUtil {

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * The singleton is created lazily. The context passed on the first getInstance call is kept,
     * and contexts passed later are ignored.
     */
    private static GCMUtil mInstance;	
    private GoogleCloudMessaging gcm;
        
    private final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String EXTRA_MESSAGE = "message";
	private static final String PROPERTY_REG_ID = "registration_id";
    
    private final Context mContext;
        
    private GCMUtil(Context context) {
    	mContext = context;
	}
    
    
	public static GCMUtil getInstance(Context c){         
         if(mInstance == null)
        	 mInstance = new GCMUtil(c);
         return mInstance;
      }
	
	
	/**
	 * The version code ties a stored registration to the build that obtained it. A missing package
	 * is rethrown as an unchecked exception.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	
	/**
	 * If a valid ID is stored, notify resends it to the backend. Otherwise register runs here on
	 * the calling thread, and the gcm.register call blocks that thread until it returns.
	 */
	public void registerForGCM(boolean notify) {
		
			gcm = GoogleCloudMessaging.getInstance(mContext);
			
			String regid = getRegistrationId(mContext);

			if (TextUtils.isEmpty(regid)) {
				register();
			} else {
				Logger.info("Already registered. Reg ID " + regid);
				
				if(notify)
					sendRegistrationIdToBackend();
			}
	}
	
	
	private String getRegistrationId(Context context) {
		
		final SharedPreferences prefs = getGCMPreferences(context);
		
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");		
		
		if (TextUtils.isEmpty(registrationId)) {
			Logger.info("Registration not found.");
			return "";
		}

		// Using Integer.MIN_VALUE as the default makes an ID saved without a version count as
		// stale, which triggers re-registration.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		
		if (registeredVersion != currentVersion) {
			Logger.info("App version changed.");
			return "";
		}

		return registrationId;
	}
	
	
	private SharedPreferences getGCMPreferences(Context context) {
		// Preferences live in the file named after SplashActivity's simple name, so any code using
		// that name shares this storage.
		return context.getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	
    private void registerInBackground() {
		
    	// Runs register off the UI thread and shows its status message as a long toast.
    	AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			
			@Override
			protected final String doInBackground(Void... unused) {
				return register();
			}
			
			@Override
		    protected void onPostExecute(String msg) {
		        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		    }
		};
		
		task.execute(null, null, null);
    }
    
    
    /**
     * Returns a status message in either case. On an IOException the stored ID is left untouched
     * and nothing is sent.
     */
    private String register() {
    	
    	String msg = "";
        
    	try {
	           if (gcm == null) {
	        	   gcm = GoogleCloudMessaging.getInstance(mContext);
	           }
    	       String regid = gcm.register(SENDER_ID);
	           msg = "Device registered, registration ID=" + regid;
	            
	           // The new ID is stored first, since sendRegistrationIdToBackend reads the stored one.
	           storeRegistrationId(mContext, regid);
	           
	           sendRegistrationIdToBackend();
	           
    	}
	    catch (IOException ex) {
	           msg = "Error :" + ex.getMessage();
    	}
		
		Logger.debug(msg);
		
		return msg;
    }
    
    
    private void storeRegistrationId(Context context, String regId) {
    	
		SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Logger.info("Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, so the next getRegistrationId call can already read the new
		// ID.
		editor.commit();
	}
    
    
    /**
     * The ID is read back through getRegistrationId, so a version mismatch also skips the send.
     */
    private void sendRegistrationIdToBackend() {
	    	
    	String regid = getRegistrationId(mContext);
    	
    	if(!TextUtils.isEmpty(regid)){
    		new SendRegistrationIdToBackendTask().execute(regid);    	    	
    	}
    }
    
        
    /**
     * Nothing is sent when no current ID is stored, and the local ID is kept after the request.
     */
    public void sendUnregistrationRequestToBackend() {
    	
    	String regid = getRegistrationId(mContext);
    	
    	if(!TextUtils.isEmpty(regid)){
    		new UnregisterFromBackendTask().execute(regid);    	    	
    	}
    }
    
    
    private class SendRegistrationIdToBackendTask extends AsyncTask<String, Integer, Boolean>  {

		private String id;
    	
    	@Override
        protected Boolean doInBackground(String... params) {
    		
    		// The ID is saved in a field so that onPostExecute can name it in the log.
    		id = params[0];
    		
    		String mobileUrl = mContext.getString(R.string.api_gcm_reg_url)
    				 			+ "/"
    				 			+ mContext.getString(R.string.api_key)
					 			+ "/"
					 			+ id;
     
    		HttpClient httpclient = new DefaultHttpClient();
    		
    		HttpPost request = null;
    		
    		try {
    			request = new HttpPost(mobileUrl);    			
    			HttpResponse response = httpclient.execute(request);
 
    			// Only HTTP 200 counts as success, and the entity is consumed to release the
    			// connection.
    			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    				HttpEntity e = response.getEntity();
    				e.consumeContent();
    				return true;
    			} else {
    			   return false;
    			}
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    			return false;
    		} finally {
    			// The request is aborted and the client shut down on every path, and any failure
    			// during that cleanup is ignored.
    			try {
    				request.abort();
    				httpclient.getConnectionManager().shutdown();
    			} catch (Exception ignore) {}
    		}
        }
    	
    	@Override
        protected void onPostExecute(Boolean result) {
    		
    		String msg = "GCM registration id " + id + " received by server.";
    		
    		if(!result)
    			msg = "GCM registration id " + id + " not received by server.";
    		
    		Logger.info(msg);
    	}
    }
    
    
    private class UnregisterFromBackendTask extends AsyncTask<String, Integer, Boolean> {

		private String id;
		
    	@Override
        protected Boolean doInBackground(String... params) {
    		
    		id = params[0];
    		
    		String mobileUrl = mContext.getString(R.string.api_gcm_unreg_url)
    							+ "/"
    							+ mContext.getString(R.string.api_key)
					 			+ "/"
					 			+ id;
     
    		HttpClient httpclient = new DefaultHttpClient();

    		HttpPost request = null;
    		
    		try {
    			request = new HttpPost(mobileUrl);
    			HttpResponse response = httpclient.execute(request);
 
    			// Uses the same success rule and cleanup as the registration task, but with the
    			// unregistration URL.
    			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    				HttpEntity e = response.getEntity();
    				e.consumeContent();
    				return true;
    			} else {
    			   return false;
    			}
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    			return false;
    		} finally {
    			try {
    				request.abort();
    				httpclient.getConnectionManager().shutdown();
    			} catch (Exception ignore) {}
    		}
        }

		
    	@Override
        protected void onPostExecute(Boolean result) {
    		
    		String msg = "GCM registration id " + id + " unregistred to server.";
    		
    		if(!result)
    			msg = "GCM registration id " + id + " not unregistred by server.";
    		
    		Logger.info(msg);
    	}
    }
}
