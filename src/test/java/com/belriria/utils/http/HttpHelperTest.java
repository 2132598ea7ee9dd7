/*
 * Drives HttpHelper.post against a local com.sun.net.httpserver server that echoes each request,
 * and checks what reaches the callback. It checks the parsed code, status and data; delivery on
 * the main looper's thread; code 2 for the private path; a code other than 1 with a message when
 * nothing listens on the port; and the toplay.server system property swapping a URL's scheme, host
 * and port. Each test gets a fresh server on a free port from startServer, which stopServer stops,
 * also clearing the property. Robolectric's main looper runs queued work only when the test idles
 * it, so the tests poll it against a deadline until the answer arrives.
 */
package com.belriria.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belriria.utils.http.response.HttpResponse;
import com.lidroid.xutils.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /api/echo answers code 1 with what it received; /api/private answers code 2 (not logged in).
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String path = exchange.getRequestURI().getPath();
            // The echo is the method, the path, '?', the raw query, a space and the body. With
            // params() it reads "POST /app/api/echo?a=1 c=3", which the tests compare with
            // getData().
            String received = exchange.getRequestMethod() + " " + path + "?" + exchange.getRequestURI().getRawQuery()
                    + " " + body.toString("UTF-8");
            int code = path.endsWith("/api/private") ? 2 : 1;
            byte[] answer = ("{\"code\":" + code + ",\"status\":\"0\",\"message\":\"m\",\"data\":\""
                    + received + "\"}").getBytes(StandardCharsets.UTF_8);
            // A positive length fixes the Content-Length, so it must equal the number of bytes
            // written below.
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so that the redirect set by toplayServerReplacesSchemeHostAndPort does not leak
        // into tests that run after it.
        System.clearProperty("toplay.server");
    }

    /**
     * One query parameter and one form-body parameter; the echo shows them as "?a=1" in the URL
     * and "c=3" as the body.
     */
    private static RequestParams params() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("a", "1");
        params.addBodyParameter("c", "3");
        return params;
    }

    /** Posts and runs the main looper until the callback has run; returns [response, thread]. */
    private static Object[] post(String url, RequestParams params) throws InterruptedException {
        final Object[] result = new Object[2];
        HttpHelper.getInstance().post(url, params, response -> {
            result[0] = response;
            result[1] = Thread.currentThread();
        });
        // Polls for up to 10 seconds. idle() runs whatever is queued on the main looper, where the
        // callback is expected to be posted, and the sleep gives the HTTP work on other threads
        // time to finish. If the deadline passes, result[0] stays null and the calling test then
        // fails on a null response.
        long deadline = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void successIsDeliveredOnTheMainThreadWhenItIdles() throws Exception {
        final HttpResponse[] delivered = new HttpResponse[1];
        HttpHelper.getInstance().post(base + "/app/api/echo", params(), response -> delivered[0] = response);
        long deadline = System.currentTimeMillis() + 10000;
        // First waits, without idling, until the main looper has work queued, so the answer has
        // had time to come back and be posted.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Nothing has idled the main looper yet. A delivered answer at this point would mean the
        // callback ran somewhere other than the main looper.
        assertNull(delivered[0]);

        // other work may be queued on the main looper first: idle until the answer is delivered
        while (delivered[0] == null && System.currentTimeMillis() < deadline + 10000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(1, delivered[0].getCode());
        assertEquals("0", delivered[0].getStatus());
        // Query parameters must end up in the URL and body parameters in a POST body, as the
        // echoed text shows.
        assertEquals("POST /app/api/echo?a=1 c=3", delivered[0].getData());
    }

    @Test
    public void callbackRunsOnTheMainThread() throws Exception {
        Object[] result = post(base + "/app/api/echo", params());
        assertSame(Looper.getMainLooper().getThread(), result[1]);
    }

    @Test
    public void notLoggedInIsCode2() throws Exception {
        // Passes null params; the test expects post to accept them. The server answers code 2 for
        // any path ending in /api/private.
        HttpResponse response = (HttpResponse) post(base + "/app/api/private", null)[0];
        assertEquals(2, response.getCode());
    }

    @Test
    public void networkFailureIsAnErrorWithAMessage() throws Exception {
        // Binds a socket to a free port and closes it at once, so the port is very likely unbound
        // when the request goes out, and the connection fails.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        HttpResponse response = (HttpResponse) post("http://127.0.0.1:" + port + "/api/echo", params())[0];
        // Only "not 1" and a non-null message are required; the exact failure code is left to
        // HttpHelper.
        assertNotEquals(1, response.getCode());
        assertNotNull(response.getMessage());
    }

    @Test
    public void toplayServerReplacesSchemeHostAndPort() throws Exception {
        System.setProperty("toplay.server", base);
        HttpResponse response = (HttpResponse) post("http://www.server.example/woyaowan/api/echo", params())[0];
        assertEquals("POST /woyaowan/api/echo?a=1 c=3", response.getData());
        // A file: URL must come back from redirect unchanged, even with the property set.
        assertEquals("file:///sdcard/a.jpg", HttpHelper.redirect("file:///sdcard/a.jpg"));
    }
}
