package it.datamove.obsatix.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * The image file's bytes, unchanged, as one line of Base64 (no data: prefix, no line breaks),
     * ready to go into a report's "Img" field. Reads file:// and content:// uris through the
     * ContentResolver. Gives "" (what a report without a photo sends) when the file can't be read.
     */
    public static String getBase64String(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return "";
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return Base64.encodeToString(buffer.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "image " + uri + " not readable", e);
            return "";
        }
    }
}
