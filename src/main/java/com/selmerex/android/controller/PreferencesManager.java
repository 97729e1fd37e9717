/*
 * Static helpers that give every caller the same private SharedPreferences file, plus shared
 * key-name constants.
 */
package com.selmerex.android.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private static final String PREFERENCE_NAME = "SelmeRexPrefs";
    
    private PreferencesManager(){}

    public static SharedPreferences getPreferences(final Context c){

        return c.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
    }
    
    /**
     * Each call returns a new editor; nothing is saved until it is committed or applied.
     */
    public static SharedPreferences.Editor getEditor(final Context c){
        return PreferencesManager.getPreferences(c).edit();
    }
    
    /**
     * LoginManager uses its own literal keys, not these.
     */
    public class PreferenceKeys{
        public static final String SPORTS_VERSION = "SportsVersion";
        public static final String FONT_SIZE = "FontSize";
        public static final String PUSH_NOTIFICATIONS = "PushNotifications";
    }
}
