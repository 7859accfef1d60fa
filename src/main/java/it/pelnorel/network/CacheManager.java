/*
 * Keeps one MD5 string per name in a preferences section named after the app package plus
 * "_cache_md5". updateCacheStatus writes it, getCacheStatus reads it back and resetCacheStatus
 * clears it.
 */
package it.pelnorel.network;

import android.content.Context;
import android.util.Log;

import it.pelnorel.preferences.PreferencesManager;
import it.pelnorel.strings.StringUtils;

public class CacheManager {

    private static final String TAG = "CacheManager";

    public static void updateCacheStatus(Context context, String name, String data ,RunnableCacheFile runnableCacheFile){
        String md5 = StringUtils.MD5(data);
        Log.i(TAG, "md5: " + md5);
        // The new hash is stored only when the callback returns true for this data; otherwise the
        // previously stored hash stays unchanged.
        if (runnableCacheFile.onCacheOutOfDate(data))
            PreferencesManager.writeString(context, context.getPackageName() + "_cache_md5", name, md5);
    }

    public static String getCacheStatus(Context context, String name){
        return PreferencesManager.readString(context, context.getPackageName() + "_cache_md5" , name);
    }

    public static void resetCacheStatus(Context context, String name){
        // Writing null removes the key, so getCacheStatus then returns null.
        PreferencesManager.writeString(context, context.getPackageName() + "_cache_md5", name, null);
    }




}
