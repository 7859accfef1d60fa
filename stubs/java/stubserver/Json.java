/*
 * Stub server, shared helpers: reading fields of the stub's data and of request bodies, the MD5
 * the app computes of a body (lowercase hex of the UTF-8 bytes), dates and distances. Part of the
 * stand-in for the app's remote APIs (see StubServer).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

final class Json {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** The timestamps the app parses: "yyyy-MM-dd'T'HH:mm:ss", no zone. */
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final LocalDate FIRST_MONDAY = LocalDate.of(1970, 1, 5);

    private Json() { }

    static boolean has(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().trim().isEmpty());
    }

    static String str(JsonObject o, String key) { return has(o, key) ? o.get(key).getAsString() : null; }

    /** An integer field, sent as a number or as text (forms); null when absent. */
    static Integer integer(JsonObject o, String key) {
        if (!has(o, key)) return null;
        try {
            return (int) Double.parseDouble(o.get(key).getAsString().trim());
        } catch (NumberFormatException e) {
            throw new Http.Fail(400, "Campo " + key + " non valido");
        }
    }

    static int integer(JsonObject o, String key, int fallback) {
        Integer i = integer(o, key);
        return i == null ? fallback : i;
    }

    static double dbl(JsonObject o, String key) {
        if (!has(o, key)) throw new Http.Fail(400, "Campo " + key + " mancante");
        return o.get(key).getAsDouble();
    }

    static String required(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) throw new Http.Fail(400, "Campo " + key + " mancante");
        return s;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsInt());
        return list;
    }

    static String md5(String text) { return md5(text.getBytes(StandardCharsets.UTF_8)); }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() { return LocalDateTime.now().format(TIMESTAMP); }

    /** A day the app sends, "yyyy-MM-dd" (a time after it is ignored). */
    static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (RuntimeException e) {
            throw new Http.Fail(400, "Data non valida: " + text);
        }
    }

    /** A weekly rule: Giorni (ISO weekdays, 1 = Monday), every OgniSettimane weeks (default 1). */
    static boolean onDay(JsonObject rule, LocalDate day) {
        if (!ints(arr(rule, "Giorni")).contains(day.getDayOfWeek().getValue())) return false;
        return Math.floorMod(ChronoUnit.WEEKS.between(FIRST_MONDAY, day), integer(rule, "OgniSettimane", 1)) == 0;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
