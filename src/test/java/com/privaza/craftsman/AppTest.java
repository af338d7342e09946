package com.privaza.craftsman;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ymh.YmhServer;

/** Runs the app under Robolectric against the backend stand-in, started here on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final YmhServer server;
    protected static final String BASE;

    static {
        try {
            server = new YmhServer(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        BASE = "https://127.0.0.1:" + server.port() + "/ymh";
        // read by MethodConst.URL when it is first loaded
        System.setProperty("ymh.url", BASE);
        // the app trusts the stand-in's self-signed certificate as it would the backend's
        System.setProperty("javax.net.ssl.trustStore", "stubs/backend/ymh/ymh.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "ymhymh");
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
    }

    /** Runs the main looper, where the answers of the backend arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Gives a request that should not have been sent the time to come back. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user as the login screen saves it. */
    protected static void signIn(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .edit().putString("id", id).apply();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = nextStarted();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Asks the backend itself, as a check of what the app did. */
    protected static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    protected static JSONObject user(String id) throws Exception {
        return post("/user/info.do", "id", id).getJSONObject("result");
    }
}
