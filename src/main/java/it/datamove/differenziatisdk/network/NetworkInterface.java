package it.datamove.differenziatisdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP for the two ServiceInterfaces. Each request runs on its own background thread and its
 * outcome is posted to the main thread as exactly one callback: 2xx gives success(body), with ""
 * for an empty body; 304 gives notModified(); any other status gives failure(status, error body);
 * no answer at all gives failure(NO_ANSWER, a readable message). A callback that throws is not
 * followed by another one.
 */
public class NetworkInterface {

    private static final String TAG = "NetworkInterface";

    /**
     * Status passed to failure when the server could not be reached or gave no answer. It is
     * neither 401 (the reserved area refreshes its token on that) nor -2 (its expired session).
     */
    public static final int NO_ANSWER = -1;

    private static final int TIMEOUT = 30000;

    /**
     * The url may hold characters such as "{" or "+" (it is never turned into a java.net.URI);
     * only those not allowed in a URL are percent-encoded on the way out. The context is not used
     * and may be null; headers may be null.
     */
    public static void doGETRequest(Context context, String url, Map<String, String> headers, RunnableResponse<String> response) {
        request("GET", url, headers, null, null, response);
    }

    /**
     * Form post (application/x-www-form-urlencoded, UTF-8). Entries with a null value are left
     * out.
     */
    public static void doPOSTRequest(Context context, String url, Map<String, String> headers, Map<String, String> params, RunnableResponse<String> response) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) continue;
                if (form.length() > 0) form.append('&');
                form.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        request("POST", url, headers, "application/x-www-form-urlencoded; charset=UTF-8", form.toString(), response);
    }

    /**
     * JSON object post: params serialised by Gson, null values written as JSON null.
     */
    public static void doPOSTObjectRequest(Context context, String url, Map<String, String> headers, Map<String, ?> params, RunnableResponse<String> response) {
        String json = new GsonBuilder().serializeNulls().create().toJson(params);
        request("POST", url, headers, "application/json; charset=UTF-8", json, response);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Percent-encodes the characters that may not appear in a URL (spaces, controls, non-ASCII and
     * < > " \ ^ ` { | }), e.g. ".../banner/156/{hash}" goes out as ".../banner/156/%7Bhash%7D". All
     * else, "+", "%" and "?" included, is sent unchanged.
     */
    private static String escapeIllegal(String url) {
        StringBuilder escaped = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c <= 0x20 || c >= 0x7F || "<>\"\\^`{|}".indexOf(c) >= 0) {
                escaped.append(String.format("%%%02X", c));
            } else {
                escaped.append((char) c);
            }
        }
        return escaped.toString();
    }

    private static void request(final String method, final String url, final Map<String, String> headers,
                                final String contentType, final String body, final RunnableResponse<String> response) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                String text;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(escapeIllegal(url)).openConnection();
                    try {
                        connection.setConnectTimeout(TIMEOUT);
                        connection.setReadTimeout(TIMEOUT);
                        connection.setRequestMethod(method);
                        if (headers != null) {
                            for (Map.Entry<String, String> header : headers.entrySet()) {
                                connection.setRequestProperty(header.getKey(), header.getValue());
                            }
                        }
                        if (body != null) {
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", contentType);
                            OutputStream out = connection.getOutputStream();
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                            out.close();
                        }
                        status = connection.getResponseCode();
                        if (status >= 200 && status < 300) {
                            text = read(connection.getInputStream());
                        } else {
                            text = read(connection.getErrorStream());
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.w(TAG, method + " " + url + ": " + e);
                    status = NO_ANSWER;
                    text = "Impossibile contattare il server, controllare la connessione";
                }
                final int finalStatus = status;
                final String finalText = text;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalStatus >= 200 && finalStatus < 300) {
                            response.success(finalText);
                        } else if (finalStatus == HttpURLConnection.HTTP_NOT_MODIFIED) {
                            response.notModified();
                        } else {
                            response.failure(finalStatus, finalText);
                        }
                    }
                });
            }
        }, TAG);
        // A pending request does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The whole stream as UTF-8 text; "" for a null stream.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
