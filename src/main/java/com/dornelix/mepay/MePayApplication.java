package com.dornelix.mepay;

import android.app.Application;

import com.dornelix.sdk.api.model.entity.Identity;

/**
 * The MePay application: creates the app's controller, and with it the API, from the app URL and
 * app identity in res/values/settings.xml.
 */
public class MePayApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new MePayAppController(this, getString(R.string.app_url),
                new Identity(getString(R.string.app_identity_id), getString(R.string.app_identity_password)));
    }
}
