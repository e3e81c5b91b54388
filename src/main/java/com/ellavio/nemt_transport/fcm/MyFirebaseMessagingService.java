package com.ellavio.nemt_transport.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Queues each push message from the dispatcher under "gcmmsg", joined with '^', for
 * HomeScreenFragment's next poll to show.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        UserSessionManager um = new UserSessionManager();
        String queued = um.getmsg(this, "gcmmsg");
        String message = remoteMessage.getData().get("message");
        um.setmsg(this, "gcmmsg", queued.isEmpty() ? message : queued + "^" + message);
    }
}
