package com.dornelix.sdk.app.ui.fragments;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.mepay.ui.fragment.ShopFragment;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.app.appmodel.AppController;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LazyQrCodeFragmentTest extends AppTestSupport {

    @Test
    public void qrCodeOpensItsScreenAndAnUnknownOneShowsTheLoadError() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(AppController.getIntent(536870923, "QR-CAFE-1"));
        host.runUntil(() -> host.fragment(ShopFragment.class) != null);
        assertEquals("shop-cafe", ((Identity) host.fragment(ShopFragment.class).getArguments()
                .get(BaseShopFragment.ARG_SHOP)).getId());

        host.start(AppController.getIntent(536870923, "QR-UNKNOWN"));
        host.runUntil(() -> host.dialog(LazyQrCodeFragment.DLG_TAG_QR_CODE_LOAD_ERROR) != null);
    }
}
