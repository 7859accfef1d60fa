// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics). The
// real one sends reports to Google's servers; here there is no network to send to (see
// README.md), so a recorded exception goes to the log only.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics sInstance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    /** Logs a non-fatal exception with its stack trace. */
    public void recordException(@NonNull Throwable throwable) {
        Log.e(TAG, "Non-fatal exception recorded", throwable);
    }
}
