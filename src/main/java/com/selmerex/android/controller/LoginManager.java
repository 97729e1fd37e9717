/*
 * Holds the signed-in user and talks to the login, registration and avatar endpoints over one
 * shared Apache HTTP client. The one instance comes from the synchronized accessor. A login clears
 * the in-memory user and posts the credentials. On a success reply it builds the user and saves
 * the user's JSON plus a timestamp in seconds to shared preferences. getUser restores that saved
 * user lazily whenever memory holds none, and logout removes both keys. An avatar change needs a
 * user already loaded, and it updates both memory and the saved JSON.
 */
package com.selmerex.android.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selmerex.android.R;
import com.selmerex.android.internal.model.User;
import com.selmerex.android.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
	private static LoginManager instance = null;
	private final Context mContext;
	private final HttpClient mHttpClient;
	/**
	 * Null until a login succeeds or getUser restores one from preferences. Login, registration,
	 * logout and some parse failures set it back to null.
	 */
	private User mUser;

	/**
	 * Both the connect and the read timeout come from the shared CacheManager value, so a stalled
	 * server fails the request with an IOException instead of hanging it.
	 */
	private LoginManager(final Context context) {
		mContext = context;
		mHttpClient = new DefaultHttpClient();

		HttpParams params = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CacheManager.TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CacheManager.TIMEOUT);
	}


	/**
	 * Only the first call's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static synchronized LoginManager instance(final Context context) {
		if (instance == null) {
			instance = new LoginManager(context);
		}
		return instance;
	}


	/**
	 * Restores the saved user when none is in memory, so after a restart this returns the stored
	 * login. It returns null if nothing is saved or the saved JSON fails to parse.
	 */
	public User getUser() {
		if (mUser == null) {
			checkPreferencesForExistingUser();
		}
		return mUser;
	}


	/**
	 * Restores a user only when a timestamp has been stored and the saved JSON is non-empty. A
	 * parse failure sets mUser back to null rather than leaving a half-filled user.
	 */
	private void checkPreferencesForExistingUser() {
		SharedPreferences prefs = PreferencesManager.getPreferences(mContext);
		long timestamp = PreferencesManager.getPreferences(mContext).getLong("timestampUser", -1);
		if (timestamp != -1) {
			String userJson = prefs.getString("userJson", "");
			if (!TextUtils.isEmpty(userJson)) {
				mUser = new User();
				try {
					mUser.initWithJsonObject(new JSONObject(userJson));
				}
				catch (JSONException e) {
					e.printStackTrace();
					mUser = null;
				}
			}
		}
	}


	/**
	 * Returns "" on success; a non-empty result is the server's message, the raw response body,
	 * or the localised error text on network or HTTP failure.
	 */
	public String requestLogin(final String loginType, final Object loginBody) {
		// Clearing first means a failed attempt leaves no user in memory, although a later getUser
		// still restores any previously saved user.
		mUser = null;
		String errorMesage = "";

		final String apiLoginUrl = mContext.getString(R.string.api_login_url);
		HttpPost httppost = new HttpPost(apiLoginUrl + loginType);
		httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");


		InputStream inputStream = null;
		try {
			// Mozzart sends the username and password as a URL-encoded form read from a JSONObject
			// body; a body of another type fails the cast and ends in the generic error text.
			if (loginType.equals("Mozzart")) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				String username = ((JSONObject)loginBody).getString("username");
				String password = ((JSONObject)loginBody).getString("password");

				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("password", password));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
			else if (loginType.equals("Facebook")) {
				// Social logins send a single form field, profile, holding the URL-encoded string
				// form of the body; any other loginType posts with no body at all.
				StringBuffer nameValueBuffer = new StringBuffer("profile=");
				nameValueBuffer.append(URLEncoder.encode(loginBody.toString(), "UTF-8"));
				httppost.setEntity(new StringEntity(nameValueBuffer.toString()));
			}
			else if (loginType.equals("Google")) {
				StringBuffer nameValueBuffer = new StringBuffer("profile=");
				nameValueBuffer.append(URLEncoder.encode(loginBody.toString(), "UTF-8"));
				httppost.setEntity(new StringEntity(nameValueBuffer.toString()));
			}

			HttpResponse response = mHttpClient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();	

			// A non-200 response is drained without reading and yields the error text.
			if (statusCode != HttpStatus.SC_OK) {
				entity.consumeContent();
				errorMesage = mContext.getString(R.string.error);
			}
			else {
				final String responseString = NetworkUtils.readInputStream(inputStream);
				// an unparsable response is returned as is
				errorMesage = responseString;
				final JSONObject jsonObject = new JSONObject(responseString);
				// processLoginJSON returns "" on success, replacing the raw response assigned just
				// above.
				errorMesage = processLoginJSON(jsonObject);
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			errorMesage = mContext.getString(R.string.error);
		}
		catch (IOException e) {
			e.printStackTrace();
			errorMesage = mContext.getString(R.string.error);
		}		
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
			errorMesage = mContext.getString(R.string.error);
		}

		return errorMesage;
	}


	/**
	 * Returns the server's status string on a 200 reply, or the localised error text otherwise. It
	 * never builds a user, so mUser stays null after the call.
	 */
	public String requestRegister(final String firstname, final String lastname, final String dateOfBirth, final String email, final String username, final String password) {
		mUser = null;
		String errorMesage = "";

		// Values are HTML-escaped before being placed in the JSON body, so characters such as &
		// and < reach the server as entities; the username and password go as typed, as login
		// sends them.
		String encodedFirstname = TextUtils.htmlEncode(firstname);
		String encodedLastname = TextUtils.htmlEncode(lastname);
		String encodedEmail = TextUtils.htmlEncode(email);
		String encodedDateOfBirth = TextUtils.htmlEncode(dateOfBirth);

		final StringBuilder registerUrl = new StringBuilder();
		registerUrl.append("https://api.sportsbook.example/SportsWS/external.json/");
		registerUrl.append("register");
		HttpPost httppost = new HttpPost(registerUrl.toString());

		InputStream inputStream = null;
		try {
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("username", username);
			jsonBody.put("password", password);
			jsonBody.put("lastName", encodedLastname);
			jsonBody.put("firstName", encodedFirstname);
			jsonBody.put("email", encodedEmail);
			jsonBody.put("dateOfBirth", encodedDateOfBirth);

			// This endpoint takes a JSON body, unlike the form-encoded login and avatar calls.
			httppost.setHeader("Content-type","application/json");
			httppost.setEntity(new StringEntity(jsonBody.toString(), "UTF-8"));

			HttpResponse response = mHttpClient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();

			// Unlike login, the body is opened only on a 200 reply; any other status drains it and
			// yields the error text.
			if (statusCode != HttpStatus.SC_OK) {
				response.getEntity().consumeContent();
				errorMesage = mContext.getString(R.string.error);
			}
			else {
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
				final String responseString = NetworkUtils.readInputStream(inputStream);
				final JSONObject jsonObject = new JSONObject(responseString);
				errorMesage = processRegisterJSON(jsonObject);
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			errorMesage = mContext.getString(R.string.error);
		}
		catch (IOException e) {
			e.printStackTrace();
			errorMesage = mContext.getString(R.string.error);
		}
		catch (Exception e) {
			e.printStackTrace();
			errorMesage = mContext.getString(R.string.error);
		}

		return errorMesage;
	}


	/**
	 * Needs a loaded user. With mUser null the JUnit assertion throws an error, and the catches
	 * below handle only Exception, so they do not stop it.
	 */
	public boolean requestAvatarChange(final String image) {
		boolean isSuccess = false;
		Assert.assertEquals("Cannot request avatar change for non-existing user.", false, mUser == null);

		final StringBuilder avatar_url = new StringBuilder();
		avatar_url.append(mContext.getString(R.string.api_avatar_url));
		HttpPost httppost = new HttpPost(avatar_url.toString());
		httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

		InputStream inputStream = null;
		try {
			// Sends data=<user JSON>&image=<image>, each value URL-encoded as UTF-8 so that an &
			// or = inside a value cannot split the fields.
			StringBuffer nameValueBuffer = new StringBuffer("data=");
			nameValueBuffer.append(URLEncoder.encode(mUser.getUserJsonObject().toString(), "UTF-8"));
			nameValueBuffer.append("&image=");
			nameValueBuffer.append(URLEncoder.encode(image, "UTF-8"));
			httppost.setEntity(new StringEntity(nameValueBuffer.toString()));
			HttpResponse response = mHttpClient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();

			// A non-200 status only drains the body, so isSuccess stays false.
			if (statusCode != HttpStatus.SC_OK) {
				response.getEntity().consumeContent();
			}
			else {
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();

				String responseString = NetworkUtils.readInputStream(inputStream);
				JSONObject jsonObject = new JSONObject(responseString);
				isSuccess = processAvatarJSON(jsonObject);
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccess;
	}


	/**
	 * Any "error" key, whatever its value, marks failure, and the text is taken from "message",
	 * falling back to the error string if that key is missing. Otherwise the whole response
	 * becomes the user.
	 */
	private String processLoginJSON(final JSONObject jsonObject) {
		String errorMessage = "";

		if (jsonObject.has("error")) {
			try {
				errorMessage = jsonObject.getString("message");
			}
			catch (JSONException e) {
				e.printStackTrace();
				errorMessage = mContext.getString(R.string.error);
			}
		}
		else {
			mUser = new User();
			mUser.initWithJsonObject(jsonObject);
			SharedPreferences prefs = PreferencesManager.getPreferences(mContext);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("userJson", jsonObject.toString());
			// Stored in seconds, for example 5,999 ms becomes 5; checkPreferencesForExistingUser
			// only checks that a value is present, not what it is.
			editor.putLong("timestampUser", (System.currentTimeMillis() / 1000));
			editor.commit();
		}

		return errorMessage;
	}


	/**
	 * Removes both keys that checkPreferencesForExistingUser relies on, so getUser returns null
	 * until the next login.
	 */
	public void logout() {
		mUser = null;
		SharedPreferences prefs = PreferencesManager.getPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("userJson");
		editor.remove("timestampUser");
		editor.commit();	
	}


	/**
	 * Returns the "status" value as is, so a success reply yields a non-empty string; only a
	 * missing status key gives the error text.
	 */
	private String processRegisterJSON(final JSONObject jsonObject) {
		String errorMesage = "";

		try {
			errorMesage = jsonObject.getString("status");
		}
		catch (JSONException e) {
			mUser = null;
			e.printStackTrace();
			errorMesage = mContext.getString(R.string.error);
		}

		return errorMesage;
	}


	/**
	 * True only when status is "OK", and an empty path still returns true but changes nothing. A
	 * missing status or path throws JSONException, which clears the in-memory user and returns
	 * false while the saved user in preferences is left as it was.
	 */
	private boolean processAvatarJSON(final JSONObject jsonObject) {
		boolean isOK = false;

		try {
			if (jsonObject.getString("status").equals("OK")) {
				String path = jsonObject.getString("path");

				if (!TextUtils.isEmpty(path)) {
					mUser.setAvatarPath(path);
					SharedPreferences prefs = PreferencesManager.getPreferences(mContext);
					SharedPreferences.Editor editor = prefs.edit();
					// Rereads the saved response, or {} if there is none. It then sets its data
					// field to the updated user's JSON as a string and adds avatar_path before
					// saving it back.
					JSONObject saved = new JSONObject(prefs.getString("userJson", "{}"));
					saved.put("data", mUser.getUserJsonObject().toString()).put("avatar_path", path);
					editor.putString("userJson", saved.toString());
					editor.commit();
				}

				isOK = true;
			}
		}
		catch (JSONException e) {
			mUser = null;
			e.printStackTrace();
		}

		return isOK;
	}
}
