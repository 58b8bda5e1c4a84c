/*
 * Static accessors for the saved login email and password, kept in the "preferences" file through
 * the App instance's application context. Getters return an empty string when nothing is stored.
 * Setters use apply(), which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.garvirio.motiondetector;

import android.content.Context;

public class SharedPreferencesHelper {
    /****************************************************
     * FIELDS
     ****************************************************/
    private static final int MODE = Context.MODE_MULTI_PROCESS;
    private static final String PREFERENCES = "preferences";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";

    public static String getEmail(){
        return App.getInstance().getApplicationContext()
                .getSharedPreferences(PREFERENCES, MODE).getString(EMAIL,"");
    }

    public static void setEmail(String value){
        App.getInstance().getApplicationContext()
                .getSharedPreferences(PREFERENCES, MODE).edit().putString(EMAIL, value).apply();
    }

    public static String getPassword(){
        return App.getInstance().getApplicationContext()
                .getSharedPreferences(PREFERENCES, MODE).getString(PASSWORD,"");
    }

    public static void setPassword(String value){
        App.getInstance().getApplicationContext()
                .getSharedPreferences(PREFERENCES, MODE).edit().putString(PASSWORD, value).apply();
    }

}
