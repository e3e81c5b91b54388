/*
 * Keeps one shared driver record whose four fields are reloaded from the preferences on every
 * getInstance call.
 */
package com.ellavio.nemt_transport.SingletonClasses;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in driver, read from the preferences that LoginActivity saves. domain is
 * host[:port]; requests go to https://domain/android/...
 */
public class UserDataSingleton {
    public static final String PREFS = "com.ellavio.nemt_disptach_hospic";
    private static UserDataSingleton instance;
    public String drv_code = "", domain = "", fname = "", lname = "";

    public static synchronized UserDataSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataSingleton();
        }
        // Reloading on each call makes a new login's values visible to every caller, including
        // those still holding the instance from before; a missing key, as before any login, reads
        // as an empty string.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        instance.drv_code = prefs.getString("drv_code", "");
        instance.domain = prefs.getString("domain", "");
        instance.fname = prefs.getString("fname", "");
        instance.lname = prefs.getString("lname", "");
        return instance;
    }
}
