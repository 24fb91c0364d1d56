/*
 * Runs each GET or POST as a task on one shared thread pool, so the caller returns at once.
 * request does the whole exchange: a body makes it a POST, and only a 200 answer, read fully as
 * UTF-8, reaches the listener. Other statuses and every exception are only logged, and the
 * connection is disconnected either way.
 */
package com.welvaria.bas.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests on background threads. The listener hears the body of an answer with status 200
 * (on that thread); a failed request is only logged.
 */
public class HttpInvoker {
    private static final String TAG = "HttpInvoker";
    /**
     * Threads are created on demand and reused; as daemons they do not keep the process alive.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "bas-http");
        thread.setDaemon(true);
        return thread;
    });

    public interface OnResponsetListener {
        void OnResponse(String body);
    }

    /** POSTs body as UTF-8 text. */
    public void postAsync(String url, String body, OnResponsetListener listener) {
        // A null body becomes empty text, so request still sends a POST.
        POOL.execute(() -> request(url, body == null ? "" : body, null, null, listener));
    }

    /** GETs url with the given extra headers and user agent (each may be null). */
    public void getAsync(String url, Map<String, String> headers, String userAgent, OnResponsetListener listener) {
        POOL.execute(() -> request(url, null, headers, userAgent, listener));
    }

    private static void request(String url, String body, Map<String, String> headers, String userAgent,
                                OnResponsetListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each wait is capped at 5000 ms; a timeout throws and lands in the catch below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A non-null body is what makes this a POST; getAsync passes null.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                // The stream is closed after writing, before getResponseCode waits for the answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, url + " : HTTP " + code);
                return;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream; the loop copies each chunk until then.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            // With no listener, the body is read and then dropped.
            if (listener != null) {
                listener.OnResponse(answer.toString("UTF-8"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, url + " : " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
