// Stand-in for Firebase messaging's service, which is not served here: a plain Service whose
// onMessageReceived does nothing. Compiled with the app; the device (Robolectric in the tests)
// builds the app's subclass and hands it each message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
