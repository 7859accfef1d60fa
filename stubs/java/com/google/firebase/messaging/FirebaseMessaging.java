// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging). The real
// token comes from Google's servers through Play services, so here it never arrives and every job
// that waits for it stops (see README.md). This one makes a token on the device once and keeps
// it in the app's SharedPreferences, so the same token comes back on every call and every start.
// Task and its listeners are the real play-services-tasks classes.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging.standin";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging sInstance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * Completes with this device's token: the stored one, or a new random one stored first.
     */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(readOrCreateToken(applicationContext()));
        return source.getTask();
    }

    private static synchronized String readOrCreateToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * The real library learns the context from a content provider merged into the manifest. The
     * stand-in asks the framework for the running application instead, so it needs no manifest entry.
     */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
