package com.ellavio.nemt_transport.fcm;

import android.content.Context;

/**
 * Small settings kept in preferences: showodometer, odometerimage and the queued push messages
 * (gcmmsg). An unset key reads as "".
 */
public class UserSessionManager {
    private static final String PREFS = "com.ellavio.nemt_transport.session";

    public String getmsg(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public void setmsg(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
