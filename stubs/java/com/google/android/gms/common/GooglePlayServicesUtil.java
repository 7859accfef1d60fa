// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (play-services-base). The real
// check asks the installed Google Play services package, which a JVM test run and a device without
// Play services lack (see README.md). ConnectionResult is the real class (play-services-basement).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Reports Play services as available: in this build the parts of them the app uses (maps, the push
 * token, Crashlytics) are the stand-ins next to this class, which work on any device. The error
 * members still behave for the codes the real check can give.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The codes a user can fix by installing, updating or enabling Play services. */
    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * A dialog telling the user what is wrong, or null for SUCCESS. There is no store to send the
     * user to, so requestCode is unused and the dialog only has an OK button.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        String message;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                message = "Google Play services are not installed on this device.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "Google Play services need to be updated.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "Google Play services are disabled.";
                break;
            default:
                message = "Google Play services are not available (error " + errorCode + ").";
                break;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
