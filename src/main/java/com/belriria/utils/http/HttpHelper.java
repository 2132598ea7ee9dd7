/*
 * post() queues the request on a cached pool of daemon threads. There execute() runs it and always
 * returns a response without throwing, and the result is posted back to the main looper, where
 * callback.onResponse runs once per post. Every failure, from connecting to parsing, becomes the
 * same response with code 0, so callers can tell errors apart only by that code. redirect runs
 * before the query string is appended, so the parameters still go to the rewritten URL.
 */
package com.belriria.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the app's requests on a background thread and hands the parsed answer to the callback on
 * the main thread. POST to url + "?" + the query-string parameters, the body parameters form-encoded.
 * When the system property {@code toplay.server} (e.g. http://127.0.0.1:8080) is set, it replaces
 * the scheme, host and port of every URL.
 */
public class HttpHelper {

    private static final String NETWORK_ERROR = "网络连接失败，请稍后重试";

    private static HttpHelper instance;

    /**
     * A cached pool creates threads on demand and reuses idle ones; daemon threads do not keep the
     * process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpHelper");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public void post(final String url, final RequestParams params, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = execute(url, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
    }

    /**
     * The URL as written, or, when {@code toplay.server} is set, the same path and query on that server.
     */
    public static String redirect(String url) {
        String server = System.getProperty("toplay.server");
        // Leaves the URL unchanged when no server is set, or when the URL is not an absolute http
        // or https one.
        if (server == null || server.isEmpty() || url == null
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        if (server.endsWith("/")) {
            // Drops one trailing slash, so it is not doubled with the leading slash of the kept
            // path.
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = hostStart;
        // Scans from just after :// to the first '/', '?' or '#'; everything from there on (path,
        // query, fragment) is kept and only the part before it is replaced, so a URL with nothing
        // after the host yields just the server.
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        return server + url.substring(pathStart);
    }

    private HttpResponse execute(String url, RequestParams params) {
        HttpURLConnection connection = null;
        try {
            String target = redirect(url);
            if (params != null && !params.getQueryStringParams().isEmpty()) {
                // Appends with '&' when the URL already carries a query.
                target += (target.contains("?") ? "&" : "?") + encode(params.getQueryStringParams());
            }
            // A request without params is sent with an empty body.
            byte[] body = params == null ? new byte[0] : encode(params.getBodyParams()).getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body length is fixed up front, so the body is streamed without chunking and
            // exactly body.length bytes must be written.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // A status of 400 or above makes getInputStream throw, which ends in the catch below;
            // an empty body parses to null, which is handled next.
            HttpResponse response = GsonHelper.getGson().fromJson(read(connection.getInputStream()), HttpResponse.class);
            if (response == null) {
                return failure();
            }
            return response;
        } catch (Exception e) {
            // Catches everything, including bad URLs and malformed JSON, so the worker thread
            // never dies and the callback always runs.
            return failure();
        } finally {
            if (connection != null) {
                // Released on every path, on success and on failure.
                connection.disconnect();
            }
        }
    }

    private static HttpResponse failure() {
        HttpResponse response = new HttpResponse();
        // Code 0 and the fixed message are all a caller learns of the cause.
        response.setCode(0);
        response.setMessage(NETWORK_ERROR);
        return response;
    }

    private static String encode(List<Map.Entry<String, String>> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Pairs (a, "x y") and (b, null) encode as a=x+y&b=: URLEncoder turns spaces into '+',
            // and a null value leaves only the key and '='.
            sb.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        // Decodes once, after all the chunks are in, so a multi-byte character split across two
        // reads still decodes correctly.
        return buffer.toString("UTF-8");
    }
}
