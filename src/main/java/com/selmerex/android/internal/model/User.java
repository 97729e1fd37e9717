/*
 * Builds a user session record from a JSON response. initWithJsonObject parses the response's
 * "data" member as a separate JSON string to get the id and display name. It then reads the
 * session, key, avatar path, club flag and country from the response's top level. Each entry that
 * fails to read is logged and replaced by a fallback: -1 for the id, an empty string for text.
 */
package com.selmerex.android.internal.model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private static final int userIdNotFound = -1;

	private int userId;
	private String displayName;
	private String avatarPath;
	private String sessionId;
	private String omegaSessionKey;
	/**
	 * Stays null when "data" cannot be parsed; getUserJsonObject then returns null and
	 * setAvatarPath skips the update.
	 */
	private JSONObject mJsonObject;
	private boolean clubActivated;
	private int countryId;

	public User(int userId, String sessionId, String omegaSessionKey, String displayName, boolean clubActivated, int countryId) {
		this.userId = userId;
		this.sessionId = sessionId;
		this.omegaSessionKey = omegaSessionKey;
		this.displayName = displayName;
		this.clubActivated = clubActivated;
		this.countryId = countryId;
	}

	public User() {
	}

	public void initWithJsonObject(JSONObject jsonObject) {

		try {
			mJsonObject = new JSONObject(jsonObject.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
			mJsonObject = null;
		}

		if (mJsonObject != null) {
			try {
				userId = mJsonObject.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
				userId = userIdNotFound;
			}

			try {
				displayName = mJsonObject.getString("display_name");
			} catch (JSONException e) {
				e.printStackTrace();
				displayName = "";
			}

		}

		try {
			sessionId = jsonObject.getString("sessionId");
		} catch (JSONException e) {
			e.printStackTrace();
			sessionId = "";
		}

		try {
			omegaSessionKey = jsonObject.getString("omegaSessionKey");
		} catch (JSONException e) {
			e.printStackTrace();
			omegaSessionKey = "";
		}

		try {
			avatarPath = jsonObject.getString("avatar_path");
		} catch (JSONException e) {
			e.printStackTrace();
			avatarPath = "";
		}

		// One try covers both reads, so a missing clubActivated also leaves countryId at its
		// earlier value, 0 for a new User.
		try {
			clubActivated = jsonObject.getBoolean("clubActivated");
			countryId = jsonObject.getInt("countryId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getUserJsonObject() {
		return mJsonObject;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Bitmap getAvatar() {
		// Avatar loading is not implemented
		return null;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
		// avatar_path is read from the response's top level but written here into the inner
		// object.
		if (mJsonObject == null) {
			return;
		}
		try {
			mJsonObject.put("avatar_path", this.avatarPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAvatarPath() {
		return this.avatarPath;
	}
}
