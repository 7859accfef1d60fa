// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging). The
// real service is fed by Google's push servers through Play services, which cannot be reached here
// (see README.md). It stays an ordinary Android Service: a test (or any caller holding the
// service) delivers a push by calling onMessageReceived with a RemoteMessage it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    /** A push arrived. The app overrides this; the default ignores the message. */
    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    /** This device's token changed. The app overrides this; the default does nothing. */
    public void onNewToken(@NonNull String token) {
    }

    /** Not a bound service. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
