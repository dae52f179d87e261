/*
 * Stand-in for Firebase Cloud Messaging (a push service that needs Google's servers and Play services),
 * written for this project: only the members the app calls.
 * A message is delivered by starting the service with the MESSAGING_EVENT action and the
 * RemoteMessage as the extra EXTRA_MESSAGE.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String EXTRA_MESSAGE = "message";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteMessage message = intent == null ? null : (RemoteMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message != null)
            onMessageReceived(message);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
