package com.dornelix.mepay;

import android.Manifest;

import com.dornelix.sdk.api.ApiTestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric creates it for each test (found by its name): a new process each time, so
 * the API's process-wide state of the test before is cleared before the app starts it again.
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
