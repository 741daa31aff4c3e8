/*
 * The start command (README, "Start"): the host's part of running MePay on this machine. It starts
 * the server stand-in at the port of the app's URL setting and the app's launcher activity under
 * Robolectric, the Android host here, and walks the start-up as a user would, printing what each
 * screen shows. It is no test: surefire runs it only when it is asked for by name.
 */
package com.dornelix.stub.server;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dornelix.mepay.TestMePayApplication;
import com.dornelix.mepay.ui.activity.lco.CommonActivityLifeCycleObserver;
import com.dornelix.sdk.api.ApiTestSupport;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.fragments.OAuthWebFragment;
import com.dornelix.sdk.app.ui.fragments.PinFragment;
import com.dornelix.sdk.app.ui.fragments.TermsOfUseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs MePay from its launcher: first start (permissions, server data, OAuth sign-in as the
 * data-file user -Dstart.user, default ben@example.com, a new PIN -Dstart.pin, default 1234, the
 * terms of use when the user's accepted version is old, the main screen), then a second start of
 * the app's process with the saved login, then back (the scanner opens the shops list) and exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMePayApplication.class, shadows = AppHost.TaskShadow.class)
public class StartApp {

    private static final String USER = System.getProperty("start.user", "ben@example.com");
    private static final String PIN = System.getProperty("start.pin", "1234");
    private static final String DLG_TAG_TOU_UPDATE = "LoginFragment.DLG_TAG_TOU_UPDATE";

    private AppHost mHost = new AppHost();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String appUrl = AppController.getInstance().appUrl;
        ApiServer server = new ApiServer(ApiServer.DEFAULT_DATA);
        server.start(Uri.parse(appUrl).getPort());
        try {
            mHost.log = System.out;
            mHost.allow(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("The server stand-in listens at " + server.getUrl() + ", the app's URL is " + appUrl);

            System.out.println("\n== First start: the launcher shows");
            walk(mHost.start(launcher));

            System.out.println("\n== Second start, in a new process of the app: the saved login and PIN");
            ApiTestSupport.resetApi();
            app.onCreate();
            mHost = new AppHost();
            mHost.log = System.out;
            walk(mHost.start(launcher));

            System.out.println("\n== The user presses back on the main screen: the scanner opens the shops list");
            mHost.back();
            System.out.print(settled(""));
            System.out.println("\n== Back again, on the shops list");
            mHost.back();
            System.out.print(settled(""));
            System.out.println("-> Yes");
            mHost.clickDialog(CommonActivityLifeCycleObserver.DLG_TAG_EXIT, DialogInterface.BUTTON_POSITIVE);
            System.out.print(mHost.describe());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints each screen the app reaches and acts on it as the user, until the main screen shows.
     */
    private void walk(Activity first) throws Exception {
        String shown = "";
        while (true) {
            shown = settled(shown);
            System.out.print(shown);
            Activity top = mHost.top();
            if (top.getIntent().getBooleanExtra(CommonActivityLifeCycleObserver.EXTRA_IS_MAIN, false)) {
                return;
            }
            if (top == first && !HonkioApi.isInitialised()) {
                mHost.runUntil(HonkioApi::isInitialised);
                System.out.println("(the server data is loaded: the main shop is "
                        + HonkioApi.getMainShopInfo().getShop().getName() + ")");
            } else if (mHost.fragment(PinFragment.class) != null) {
                System.out.println("-> the user types the PIN " + PIN + " and taps OK");
                mHost.type(R.id.hk_edtPin, PIN);
                mHost.click(R.id.hk_btnOk);
            } else if (mHost.dialog(DLG_TAG_TOU_UPDATE) != null) {
                System.out.println("-> OK");
                mHost.clickDialog(DLG_TAG_TOU_UPDATE, DialogInterface.BUTTON_POSITIVE);
            } else if (mHost.fragment(TermsOfUseFragment.class) != null
                    && top.findViewById(R.id.hk_btnAccept).getVisibility() == View.VISIBLE) {
                System.out.println("-> the user accepts the terms");
                mHost.click(R.id.hk_btnAccept);
            } else if (mHost.fragment(OAuthWebFragment.class) != null) {
                System.out.println("-> the user signs in as " + USER);
                mHost.signIn(USER);
            }
        }
    }

    /**
     * @return what the screen shows once it differs from the last shown and stays so for 0.3 s
     */
    private String settled(final String last) throws Exception {
        mHost.runUntil(() -> !mHost.describe().equals(last));
        String shown;
        do {
            shown = mHost.describe();
            Thread.sleep(300);
            mHost.step();
        } while (!shown.equals(mHost.describe()));
        return shown;
    }
}
