/*
 * Sends one HTTP POST per call and returns the reply body as UTF-8 text. getInstance creates a
 * single shared instance on first use under the class lock. send keeps no state between calls, so
 * one instance serves every caller.
 */
package com.belmelia.comunidade.connect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts request bodies to the server. send returns the reply body, or null when nothing was
 * received: a null or bad url, a network error or an HTTP error status.
 */
public class SenderClass {

    private static SenderClass _inst = null;

    private SenderClass() {
    }

    public static synchronized SenderClass getInstance() {
        if (_inst == null)
            _inst = new SenderClass();
        return _inst;
    }

    public String send(String url, String body, String contentType) {
        HttpURLConnection conn = null;
        try {
            // A null or malformed url makes this line throw, and the catch turns that into null.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);

            OutputStream os = conn.getOutputStream();
            // The body is always sent as UTF-8 bytes whatever charset contentType names; a null
            // body throws here and also ends as null.
            os.write(body.getBytes(StandardCharsets.UTF_8));
            os.close();

            int code = conn.getResponseCode();
            // Only 2xx statuses go on to read the body: 200 or 204 are read, while 404 or 500
            // return null.
            if (code < 200 || code >= 300)
                return null;

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The body is read in 8 KB chunks until -1 and decoded once at the end, so a multibyte
            // character split across two chunks still decodes correctly.
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1)
                bos.write(buf, 0, n);
            is.close();

            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return and the catch.
            if (conn != null)
                conn.disconnect();
        }
    }
}
