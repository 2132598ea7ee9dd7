// Stands in for the app's backend (the "woyaowan" API servers): a small working replacement for tests and local runs.
package com.belriria.toplay.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend replacement. Routes on the path after "/api/" whatever host and prefix the app wrote
 * (/app, /woyaowan, /service or none) and answers the envelope
 * {"code":1,"status":"0","message":"...","data":"<string>"}; also serves /upload/, /weixin/homePage/,
 * /appWap/, /static/, /iframe/ and /images/. State lives in memory ({@link Store}).
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One endpoint: returns the payload (String, Boolean, Reply, or an object turned into JSON text). */
    interface Api {
        Object call(Req r);
    }

    /** Refused input: code 2 = token required and unknown, other codes = refused with a message. */
    static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A payload with its own message or account flag (getVersion "11", frozen "-1"). */
    static class Reply {
        final Object data;
        final String message;
        final String status;

        Reply(Object data, String message, String status) {
            this.data = data;
            this.message = message;
            this.status = status;
        }
    }

    /** One request: query string and form body merged (the first value of a name wins). */
    static class Req {
        final Store store;
        final Map<String, String> params = new LinkedHashMap<>();
        final String host;
        final String remote;

        Req(Store store, String host, String remote) {
            this.store = store;
            this.host = host;
            this.remote = remote;
        }

        /** The value, or null when absent, empty or the text "null". */
        String opt(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v.trim();
        }

        String opt(String name, String def) {
            String v = opt(name);
            return v == null ? def : v;
        }

        /** A required value; refused with the parameter's name when missing. */
        String str(String name) {
            String v = opt(name);
            if (v == null) {
                throw new Refused(3, "缺少参数 " + name);
            }
            return v;
        }

        int num(String name, int def) {
            String v = opt(name);
            if (v == null) {
                return def;
            }
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Refused(3, "参数 " + name + " 不是数字");
            }
        }

        long fen(String name) {
            try {
                return Long.parseLong(str(name));
            } catch (NumberFormatException e) {
                throw new Refused(3, "金额格式错误");
            }
        }

        /** The signed-in member; code 2 when the token is unknown or the member is frozen. */
        Store.Member me() {
            Store.Member m = viewer();
            if (m == null || m.frozen) {
                throw new Refused(2, "请先登录");
            }
            return m;
        }

        /** The signed-in member, or null for a guest (unknown or missing token). */
        Store.Member viewer() {
            String t = opt("token");
            return t == null ? null : store.byToken.get(t);
        }

        /** Base URL of uploaded files as the caller reached this server. */
        String uploadBase() {
            return "http://" + host + "/upload/";
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store = new Store();
    private final Map<String, Api> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        MemberApi.register(routes, store);
        ActivityApi.register(routes, store);
        OrderApi.register(routes, store);
        SocialApi.register(routes, store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 at the port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot bind port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for the phone (as printed on the console), or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            Store.Sms s = store.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    /** Admin: freezes the member with this phone (sign-in then answers status "-1"). */
    public void freezeMember(String phone) {
        synchronized (store) {
            Store.Member m = store.byPhone(phone);
            if (m == null) {
                throw new IllegalArgumentException("no member with phone " + phone);
            }
            m.frozen = true;
        }
    }

    /** Admin: approves the merchant application of the member. */
    public void approveMerchant(String memberNo) {
        synchronized (store) {
            MemberApi.decideMerchant(store, memberNo, true);
        }
    }

    /** Admin: refuses the merchant application of the member. */
    public void refuseMerchant(String memberNo) {
        synchronized (store) {
            MemberApi.decideMerchant(store, memberNo, false);
        }
    }

    /** Admin: the version the server offers (mysetting/getVersion), with its notes and download URL. */
    public void setVersion(int versionCode, String notes, String downloadUrl) {
        synchronized (store) {
            store.versionCode = versionCode;
            store.versionNotes = notes;
            store.versionUrl = downloadUrl;
        }
    }

    /** Admin: the feedback received (comment/addTickling), oldest first: memberNo, remark (the contact way), content. */
    public List<Map<String, Object>> feedback() {
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    /**
     * Admin, standing for the payment provider's notification: marks the order or reward with this
     * number paid by the given channel ("weixin" or "zhifubao").
     */
    public void confirmPayment(String orderOrRewardNo, String payType) {
        synchronized (store) {
            OrderApi.confirmPayment(store, orderOrRewardNo, payType);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("[stub-server] listening on http://127.0.0.1:" + s.getPort()
                + " (SMS codes are printed here)");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(store, host == null ? "127.0.0.1:" + getPort() : host,
                    ex.getRemoteAddress().getAddress().getHostAddress());
            parse(ex.getRequestURI().getRawQuery(), r.params);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.params);
            String api = apiPath(path);
            if (api != null) {
                answerApi(ex, api, r);
                return;
            }
            Pages.Page page;
            synchronized (store) {
                page = Pages.serve(store, path, r);
            }
            if (page == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, page.type, page.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The API name: the path after "/api/", the upload endpoint, or the preview store; else null. */
    static String apiPath(String path) {
        int i = path.indexOf("/api/");
        if (i >= 0) {
            return path.substring(i + 5);
        }
        if (path.endsWith("/upload/member/uploadImg.do")) {
            return "upload/member/uploadImg.do";
        }
        if (path.endsWith("/weixin/homePage/savePreviewActDetail")) {
            return "weixin/homePage/savePreviewActDetail";
        }
        return null;
    }

    private void answerApi(HttpExchange ex, String api, Req r) throws IOException {
        Api h = routes.get(api);
        Map<String, Object> env = new LinkedHashMap<>();
        int httpCode = 200;
        if (h == null) {
            httpCode = 404;
            env.put("code", 404);
            env.put("status", "0");
            env.put("message", "unknown endpoint: " + api);
            env.put("data", "");
        } else {
            try {
                Object out;
                synchronized (store) {
                    out = h.call(r);
                }
                String message = "操作成功";
                String status = "0";
                if (out instanceof Reply) {
                    Reply rep = (Reply) out;
                    message = rep.message;
                    status = rep.status;
                    out = rep.data;
                }
                env.put("code", 1);
                env.put("status", status);
                env.put("message", message);
                env.put("data", dataText(out));
            } catch (Refused e) {
                env.put("code", e.code);
                env.put("status", "0");
                env.put("message", e.getMessage());
                env.put("data", "");
            } catch (RuntimeException e) {
                e.printStackTrace();
                httpCode = 500;
                env.put("code", 500);
                env.put("status", "0");
                env.put("message", "服务器错误: " + e);
                env.put("data", "");
            }
        }
        send(ex, httpCode, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    /** data is always a string: text as is, booleans as "true"/"false", anything else as JSON text. */
    static String dataText(Object out) {
        if (out == null) {
            return "";
        }
        if (out instanceof String) {
            return (String) out;
        }
        if (out instanceof Boolean || out instanceof Number) {
            return String.valueOf(out);
        }
        return GSON.toJson(out);
    }

    static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Rows of one page: {"rows":[...],"total":n}, paged by start/limit (no limit: all from start). */
    static Map<String, Object> page(List<?> all, Req r) {
        int start = Math.max(0, r.num("start", 0));
        int limit = r.num("limit", Integer.MAX_VALUE);
        List<Object> rows = new ArrayList<>();
        for (int i = start; i < all.size() && rows.size() < limit; i++) {
            rows.add(all.get(i));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rows", rows);
        m.put("total", all.size());
        return m;
    }
}
