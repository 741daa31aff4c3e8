/*
 * Starts the app with QR code intents: a known code must open its shop screen, and an unknown one
 * the QR load error dialog. The second test holds the qrinfo request, recreates the activity once
 * that request is sent, and then lifts the hold. It expects a LazyQrCodeFragment of the recreated
 * screen to end up with a loaded code.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.mepay.ui.fragment.ShopFragment;
import com.dornelix.sdk.api.ApiTestSupport;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.app.appmodel.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class LazyQrCodeFragmentTest extends AppTestSupport {

    @Test
    public void qrCodeOpensItsScreenAndAnUnknownOneShowsTheLoadError() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(AppController.getIntent(536870923, "QR-CAFE-1"));
        host.runUntil(() -> host.fragment(ShopFragment.class) != null);
        // The opened shop screen must carry the identity with id shop-cafe as its ARG_SHOP
        // argument.
        assertEquals("shop-cafe", ((Identity) host.fragment(ShopFragment.class).getArguments()
                .get(BaseShopFragment.ARG_SHOP)).getId());

        host.start(AppController.getIntent(536870923, "QR-UNKNOWN"));
        host.runUntil(() -> host.dialog(LazyQrCodeFragment.DLG_TAG_QR_CODE_LOAD_ERROR) != null);
    }

    @Test
    public void aScreenRecreatedWhileItsCodeLoadsLoadsItAgain() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        Intent intent = AppController.getIntent(536870923, "QR-CAFE-1");
        ApiTestSupport.Held load = ApiTestSupport.hold("qrinfo");
        ActivityController<? extends FragmentActivity> screen;
        try {
            // The activity is built from the class named by the intent's component, so the test
            // holds a controller that can recreate it.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(FragmentActivity.class), intent).setup();
            host.runUntil(() -> load.sent);
            // Recreated while the qrinfo reply is still held, so the first load cannot finish
            // before the screen is replaced.
            screen.recreate();
        } finally {
            // Kept in finally so the hold ends even when a step throws.
            load.release();
        }
        host.runUntil(() -> {
            // Looks through the recreated activity's fragments for a LazyQrCodeFragment whose QR
            // code is no longer null.
            for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LazyQrCodeFragment && ((LazyQrCodeFragment) fragment).getQrCode() != null) {
                    return true;
                }
            }
            return false;
        });
    }
}
