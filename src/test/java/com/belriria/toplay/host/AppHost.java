/*
 * Static helpers every Robolectric test uses to drive the app. They run one backend replacement
 * per JVM, whose address is published as a system property. They control the main looper, either
 * advancing its clock with idle or polling with until while background HTTP threads answer. They
 * also launch screens from the intents the app queues, read on-screen text, sign in through the
 * real phone screen, and send direct form POSTs or GETs to the backend. Tests call server() before
 * building any screen, so the app finds the address when it starts.
 */
package com.belriria.toplay.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.LoginPhoneActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.server.StubServer;
import com.belriria.utils.navigation.ActivityNavigator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test host glue: the backend replacement in-process, the main looper, started screens, screen text. */
public final class AppHost {
    /**
     * Shared by all tests in the JVM and created lazily by server().
     */
    private static StubServer server;

    private AppHost() {
    }

    /** Starts (once per JVM) the backend replacement and points the app at it with toplay.server. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Set on every call, not only when the server is created, using the port the running
        // server reports.
        System.setProperty("toplay.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Runs the main looper's due work, and its timers for the given time. */
    public static void idle(long millis) {
        // Under Robolectric the main looper is paused, so posted work runs only here. idleFor
        // moves its clock forward and runs every task that falls due in that span, such as a 1500
        // ms splash timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run until the condition holds (HTTP answers arrive from a background thread). */
    public static void until(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, not looper time. This loop never advances the looper
        // clock, so delayed tasks run only if a caller idles inside the condition.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs only tasks that are already due, then checks the condition. The 20 ms sleep
            // gives background threads time to post their answers.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A timeout fails the test the same way a failed assertion does.
        throw new AssertionError("condition not reached in 10 s");
    }

    /** The next activity the app started (from any context), or null. */
    public static Intent nextStarted() {
        // Each call takes one intent off the queue, so an intent a caller passes over cannot be
        // read again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name an explicit component, whose class name selects the activity
            // type.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            // setup drives the activity through create, start, resume and becoming visible, as a
            // real launch would.
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on a screen: every shown TextView (and button) below root, one per line. */
    public static String text(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    /** The view below root whose text is the text, or null. */
    public static View find(View root, String text) {
        // Matches exact text with contentEquals, checking the root itself first, so buttons and
        // edit fields match too. Children are searched depth-first in index order, and the first
        // match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children, so text inside an
        // INVISIBLE or GONE layout never appears.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Empty texts add no blank lines.
            if (t != null && t.length() > 0) {
                out.append(t).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Signs in by phone as a person would (LoginPhoneActivity: type the phone, ask for the code, type the
     * code the server printed, sign in); a new phone number becomes a new member. Returns the signed-in user.
     */
    public static AppLoginResponse signIn(String phone) {
        // Also makes sure the server property is set before the sign-in screen is built.
        StubServer s = server();
        LoginPhoneActivity screen = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        screen.findViewById(R.id.tv_get_code).performClick();
        // wait for the code's answer too (its countdown disables the button): both answers share one field
        until(() -> s.smsCode(phone) != null && !screen.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) screen.findViewById(R.id.et_code)).setText(s.smsCode(phone));
        screen.findViewById(R.id.login).performClick();
        // isLogin may be left true by an earlier sign-in: wait for this phone's member
        until(() -> ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)
                && phone.equals(UserManager.getInstance().getUser().getMobileNo()));
        // Returns the user the app now holds, which the second wait has tied to this phone.
        return UserManager.getInstance().getUser();
    }

    /**
     * POSTs the name/value pairs (null values left out) as a form to the backend replacement's API, at
     * /app/api/{api} (an "upload/..." api at /{api}), as other members' phones would; the answer's envelope.
     */
    public static JsonObject call(String api, String... nameValues) {
        StringBuilder body = new StringBuilder();
        // Arguments alternate name and value, so the array must have an even length. A null value
        // drops the whole pair. Values are URL-encoded and names are not. Example: ("token", "a
        // b", "x", null) gives the body token=a+b.
        for (int i = 0; i < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                body.append(body.length() == 0 ? "" : "&").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
            }
        }
        try {
            // Example: "upload/img" posts to /upload/img, and "order/getOrderDetail" posts to
            // /app/api/order/getOrderDetail.
            String path = api.startsWith("upload/") ? "/" + api : "/app/api/" + api;
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().getPort() + path)
                    .openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For status 400 and above the error stream is read, so an error answer is parsed the
            // same way as a success.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            // The api name becomes the message, showing which call failed.
            throw new IllegalStateException(api, e);
        }
    }

    /** The data of an API call that must succeed (code 1); fails with the answer's message otherwise. */
    public static String data(String api, String... nameValues) {
        JsonObject env = call(api, nameValues);
        // Any code other than 1 fails the test, with the whole envelope in the message.
        if (env.get("code").getAsInt() != 1) {
            throw new AssertionError(api + ": " + env);
        }
        // data is returned as a string. Callers that need its fields parse it again as JSON, as
        // the wallet and order checks do.
        return env.get("data").getAsString();
    }

    /** What the backend replacement serves at the path and query of the app's URL (or of a path "/..."). */
    public static byte[] fetch(String url) {
        // As a WebView does: what a URL can't hold is escaped, the escapes already there are kept.
        StringBuilder target = new StringBuilder("http://127.0.0.1:" + server().getPort());
        // The scheme and host are cut off, so a URL for any host is fetched from the local server,
        // and a bare path has nothing to cut. The rest is walked byte by byte in UTF-8.
        for (byte b : url.replaceFirst("^https?://[^/]+", "").getBytes(StandardCharsets.UTF_8)) {
            // Java bytes are signed, so every byte of a non-ASCII character is negative and fails
            // b > ' '. '%' counts as plain, which keeps existing escapes as they are.
            boolean plain = b > ' ' && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0;
            // Masking with 0xff turns the signed byte into 0..255 before formatting. For example,
            // a space (0x20) becomes %20.
            target.append(plain ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
        }
        try (InputStream in = new URL(target.toString()).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(url, e);
        }
    }

    /** The page (UTF-8 text) the backend replacement serves at the path and query of the app's URL. */
    public static String page(String url) {
        // Decodes the fetched bytes as UTF-8.
        return new String(fetch(url), StandardCharsets.UTF_8);
    }
}
