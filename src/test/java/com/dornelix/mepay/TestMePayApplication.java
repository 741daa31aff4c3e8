package com.dornelix.mepay;

import android.Manifest;

import com.dornelix.sdk.api.ApiTestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric creates it (for the app the manifest names, found by its name; the tests
 * and StartApp name it): a new process each time, so the API's process-wide state of the run
 * before is cleared before the app starts it again, and INTERNET granted as at install.
 */
public class TestMePayApplication extends MePayApplication {

    @Override
    public void onCreate() {
        try {
            ApiTestSupport.resetApi();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
