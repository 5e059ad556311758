/*
 * Sends one blocking HTTP request per call and reports through ResponseCallback on the calling
 * thread. getJson and postJson only decide whether a body, and with it the package header, goes
 * out. request does the work: it connects, writes the UTF-8 body for a POST, checks the status,
 * reads the whole response and always disconnects.
 */
package com.velnelin.domestic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Synchronous requests over HttpURLConnection; callers are already off the main thread. HTTP 200
 * gives onSuccess with the body, any other status or an IOException gives onError.
 */
public class HttpUtil {
    /** Tells the server whose key decodes a posted body. */
    public static final String PACKAGE_HEADER = "X-Package-Name";

    public static void getJson(String url, ResponseCallback cb) {
        request(url, null, null, cb);
    }

    public static void postJson(String url, String body, String packageName, ResponseCallback cb) {
        request(url, body, packageName, cb);
    }

    private static void request(String url, String body, String packageName, ResponseCallback cb) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A non-null body makes the request a POST; with a null body the connection keeps its
            // default GET and sends no package header.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty(PACKAGE_HEADER, packageName);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, ends in onError without
            // reading the body; a 404, for example, gives "HTTP 404".
            if (status != HttpURLConnection.HTTP_OK) {
                cb.onError("HTTP " + status);
                return;
            }
            ByteArrayOutputStream rsp = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    rsp.write(buf, 0, n);
                }
            }
            cb.onSuccess(rsp.toString("UTF-8"));
        } catch (IOException e) {
            // Refused connections and timeouts end up here, and the message is the exception's
            // toString.
            cb.onError(String.valueOf(e));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
