package it.pelnorel.strings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;

public class StringUtils {

    /**
     * MD5 of the text's UTF-8 bytes as 32 lowercase hex digits, e.g. "" gives
     * "d41d8cd98f00b204e9800998ecf8427e". CacheManager keeps it as the hash of downloaded data,
     * and the server compares it with the hash of its own copy.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text with its first letter in upper case and the rest unchanged, e.g. "bottiglie di
     * plastica" gives "Bottiglie di plastica". Null and "" are returned as they are.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The day of date in the device's language and time zone, weekday included (in Italian e.g.
     * "giovedì 6 giugno 2024"); fallback when date is null.
     */
    public static String formatDateToLocal(Date date, String fallback) {
        if (date == null) return fallback;
        return DateFormat.getDateInstance(DateFormat.FULL).format(date);
    }
}
