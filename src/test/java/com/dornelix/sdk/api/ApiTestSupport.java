package com.dornelix.sdk.api;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.utils.ApiLog;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.stub.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in and a fresh API for each test; waits for callbacks on the main looper.
 * The API runs without the app, which would start it on its own.
 */
@Config(application = Application.class)
public abstract class ApiTestSupport {
    public static final String APP_ID = "com.dornelix.mepay";
    public static final String APP_PASSWORD = "mepay-app-secret";

    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        resetApi();
        server = new ApiServer(ApiServer.DEFAULT_DATA);
        server.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetApi();
    }

    protected void initApi() {
        HonkioApi.initInstance(app, server.getUrl(), new Identity(APP_ID, APP_PASSWORD));
    }

    /**
     * Clears the API's process-wide state, which the app sets once per process, and the broadcast
     * receivers that the app's state and controller registered.
     */
    public static void resetApi() throws Exception {
        for (Class<?> type : new Class<?>[]{BaseHonkioApi.class, HonkioApi.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Requests of one command, held before they leave until {@link #release()}. */
    public static class Held {
        private final CountDownLatch mRelease = new CountDownLatch(1);
        public volatile boolean sent;
        public volatile boolean answered;

        public void release() {
            mRelease.countDown();
        }
    }

    /**
     * Holds each request of the command on its way to the server, so that it stays running until
     * released; release it in a finally block.
     */
    public static Held hold(final String command) {
        final Held held = new Held();
        ApiLog.addListener((level, message) -> {
            if (message.startsWith("Request " + command + " ")) {
                held.sent = true;
                try {
                    held.mRelease.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else if (message.startsWith("Response " + command + ": ")) {
                held.answered = true;
            }
        });
        return held;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A callback that records what it gets. */
    public static class Result<T> implements RequestCallback<T> {
        public Response<T> response;
        public RpError error;

        @Override
        public boolean onComplete(Response<T> response) {
            this.response = response;
            return true;
        }

        @Override
        public boolean onError(RpError error) {
            this.error = error;
            return true;
        }

        public Result<T> await() throws Exception {
            waitFor(() -> response != null || error != null);
            return this;
        }
    }
}
