/*
 * Checks and requests the CAMERA runtime permission for a given context or activity.
 */
package com.ellavio.nemt_transport.SingletonClasses;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The runtime CAMERA permission behind the clock dialogs' photo button.
 */
public class Permissions {
    /**
     * Request code passed to requestPermissions; the activity's permission result comes back with
     * this value.
     */
    public static final int REQUEST_CAMERA = 100;

    public static boolean hasCameraPermissions(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void getCameraPermissions(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }
}
