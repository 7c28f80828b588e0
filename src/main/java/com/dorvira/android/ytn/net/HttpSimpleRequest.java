/*
 * Fetches a URL's body as text on a new background thread and hands it to a listener. Each call to
 * request starts its own thread, which opens the connection, reads the body through readStream and
 * then calls onResponse on that same worker thread, not on the caller's thread.
 */
package com.dorvira.android.ytn.net;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 요청 및 응답 처리 모듈
 *
 */
public class HttpSimpleRequest {

    public static interface OnConnectionListener {
        /**
         * HTTP 커넥션 url 요청 후 응답 처리
         */
        public void onResponse(String result);
    }

    private String result;
    private Context context;
    private OnConnectionListener listener;

    public HttpSimpleRequest(Context context, OnConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Joins every line with its line break removed, so a body of "a\nb" comes back as "ab", and
     * closes the stream once the end is reached.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        is.close();
        return sb.toString();
    }

    public void request(final String url) {
        Thread t = new Thread() {
            public void run() {
                try {
                    // Connect to the URL and read the response.
                    URL serverURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) serverURL.openConnection();
                    BufferedInputStream buf = new BufferedInputStream(conn.getInputStream());
                    result = readStream(buf);
                } catch (IOException e) {
                    // Any I/O failure, including a malformed URL, is passed on as the exception's
                    // text, so the listener gets a plain string either way and cannot tell the two
                    // apart by type.
                    result = e.toString();
                }

                // Inform the result.
                listener.onResponse(result);
            }
        };
        t.start();
    }

}
