/*
 * Stores the current token session as JSON through PreferencesManager under the Consts file and
 * key, and reads or clears it. ServiceInterface.token writes it after each successful token reply.
 */
package it.obsatix.areariservata;

import android.content.Context;

import com.google.gson.Gson;

import it.obsatix.areariservata.models.TokenResponse;
import it.pelnorel.preferences.PreferencesManager;

public class SessionManager {

    public static void updateSession(Context context, TokenResponse tokenResponse) {
        PreferencesManager.writeString(context, Consts.PREF_FILE_ANTHEA, Consts.PREF_ANTHEA_SESSION, new Gson().toJson(tokenResponse));
    }

    public static TokenResponse readSession(Context context) {
        String json = PreferencesManager.readString(context, Consts.PREF_FILE_ANTHEA, Consts.PREF_ANTHEA_SESSION);
        // Returns null without parsing when nothing is stored.
        if (json == null) {
            return null;
        } else {
            return new Gson().fromJson(json, TokenResponse.class);
        }
    }

    public static void clear(Context context) {
        // Writes null over the stored JSON to end the session.
        PreferencesManager.writeString(context, Consts.PREF_FILE_ANTHEA, Consts.PREF_ANTHEA_SESSION, null);
    }

}
