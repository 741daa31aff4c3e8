package com.dornelix.mepay;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dornelix.mepay.ui.activity.LauncherActivity;
import com.dornelix.sdk.api.ApiTestSupport;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.web.callback.SimpleCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.app.ui.fragments.LoginFragment;
import com.dornelix.sdk.app.utils.PinStorage;
import com.dornelix.stub.server.ApiServer;
import com.dornelix.stub.server.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.BindException;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Each test gets the app as it starts (TestMePayApplication: controller
 * and API from the settings), the server stand-in at the app URL's port (a free port, with the app
 * pointed at it, when another run holds that one), and {@link #host}, the system around the app:
 * it starts screens, runs the app until a condition holds, and finds the resumed activity
 * ({@code host.top()}), its fragments and dialogs. The user allows the permissions the app asks
 * for (CAMERA, READ_PHONE_STATE, location).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMePayApplication.class, shadows = AppHost.TaskShadow.class)
public abstract class AppTestSupport {

    public static final String PIN = "1234";
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
    public static final String ANNA = "anna@example.com";
    public static final String ANNA_PASSWORD = "anna-pass-1";
    public static final String BEN = "ben@example.com";
    public static final String BEN_PASSWORD = "ben-pass-2";

    protected Application app;
    protected ApiServer server;
    protected AppHost host;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new AppHost();
        host.allow(PERMISSIONS);
        server = new ApiServer(ApiServer.DEFAULT_DATA);
        try {
            server.start(Uri.parse(app.getString(R.string.app_url)).getPort());
        } catch (BindException e) {
            server.start(0);
            restartApp();
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        ApiTestSupport.resetApi();
    }

    /**
     * Starts the app from the launcher, with no wait for the splash.
     */
    protected Activity startLauncher() throws Exception {
        return host.start(new Intent(app, LauncherActivity.class).setAction(Intent.ACTION_MAIN)
                .putExtra(LoginFragment.EXTRA_SPLASH_DELAY, 0L));
    }

    /**
     * Leaves the app as a user who logged in before left it: the permissions granted, logged in as
     * the data-file user with {@link #PIN}, saved, and the app restarted ({@link #restartApp()}).
     * Screens then open logged in, and the launcher goes straight to the main screen.
     */
    protected void logIn(String login, String password) throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        loadServerData();
        ApiTestSupport.Result<User> result = new ApiTestSupport.Result<User>();
        HonkioApi.userLogin(login, password, 0, result);
        result.await();
        HonkioApi.changePin(PIN);
        PinStorage.save(HonkioApi.getApiPreferences(), PIN);
        restartApp();
        loadServerData();
    }

    /**
     * A new process of the app: the API and MePay's controller made anew as the app makes them,
     * for the stand-in's URL (a saved login is unlocked with the saved PIN).
     */
    protected void restartApp() throws Exception {
        ApiTestSupport.resetApi();
        new MePayAppController(app, server.getUrl(), new Identity(app.getString(R.string.app_identity_id),
                app.getString(R.string.app_identity_password)));
    }

    protected void loadServerData() throws Exception {
        final RpError[] error = {null};
        final boolean[] done = {false};
        HonkioApi.loadServerData(0, new SimpleCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public boolean onError(RpError rpError) {
                error[0] = rpError;
                return true;
            }
        });
        host.runUntil(() -> done[0] || error[0] != null);
        if (error[0] != null) {
            fail("loadServerData failed: " + error[0].code);
        }
    }
}
