package com.dornelix.mepay;

import android.net.Uri;

import com.dornelix.mepay.ui.activity.lco.CommonActivityLifeCycleObserver;
import com.dornelix.mepay.ui.fragment.ShopFragment;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.activities.BaseActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * MePay's links: their forms, and the shop they open or the message they show.
 */
public class ShopUriHandlerTest extends AppTestSupport {

    @Test
    public void eachLinkFormGoesToItsCallback() {
        final List<String> calls = new ArrayList<>();
        ShopUriHandler handler = new ShopUriHandler() {
            @Override
            public void onQrHandle(Uri uri, String qrId) {
                calls.add("qr " + qrId);
            }

            @Override
            public void onShopHandle(Uri uri, String shopId) {
                calls.add("shop " + shopId);
            }

            @Override
            public void onShopProductHandle(Uri uri, String shopId, String productId) {
                calls.add("product " + shopId + " " + productId);
            }

            @Override
            public boolean unknownUri(Uri uri) {
                calls.add("unknown " + uri.getPath());
                return false;
            }
        };
        assertTrue(handler.handle("http://pay.example/qr/QR-1"));
        assertTrue(handler.handle("http://pay.example/shop/shop-1"));
        assertTrue(handler.handle("http://pay.example/m/shop/shop-1/product/p-1"));
        assertEquals(false, handler.handle("http://pay.example/order/o-1"));
        assertEquals(Arrays.asList("qr QR-1", "shop shop-1", "product shop-1 p-1", "unknown /order/o-1"), calls);
    }

    @Test
    public void theCodeOfAnUnknownShopShowsShopNotFound() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        BaseActivity main = (BaseActivity) host.start(AppController.getIntent(536870916));
        assertTrue(main.handleUri(server.getUrl() + "/qr/QR-NONE"));
        host.runUntil(() -> host.dialog(CommonActivityLifeCycleObserver.UriHandlerDialogFragment.class.getName()) != null);
        assertTrue(host.describe().contains(app.getString(R.string.dlg_shop_not_found_message)));
    }

    @Test
    public void aLinkToAnUnknownProductOpensTheShopAndSaysSo() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        BaseActivity main = (BaseActivity) host.start(AppController.getIntent(536870916));
        assertTrue(main.handleUri(server.getUrl() + "/shop/shop-cafe/product/prod-none"));
        host.runUntil(() -> host.fragment(ShopFragment.class) != null);
        assertEquals(app.getString(R.string.dlg_shop_product_not_found_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkToAProductWhoseListTheServerRefusesShowsTheFailure() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        synchronized (server) {
            // a record the stand-in can't read: it answers the cafe's product list with an error
            JSONArray shops = server.state().getJSONArray("shops");
            for (int i = 0; i < shops.length(); i++) {
                if ("shop-cafe".equals(shops.getJSONObject(i).getString("id"))) {
                    shops.getJSONObject(i).put("products", new JSONArray().put("unreadable"));
                }
            }
        }
        BaseActivity main = (BaseActivity) host.start(AppController.getIntent(536870916));
        assertTrue(main.handleUri(server.getUrl() + "/shop/shop-cafe/product/prod-coffee"));
        host.runUntil(() -> host.dialog(CommonActivityLifeCycleObserver.UriHandlerDialogFragment.class.getName()) != null);
        assertTrue(host.describe().contains(app.getString(R.string.dlg_failed_shop_message)));
        assertEquals(null, host.dialog("BaseActivity.DLG_TAG_PROGRESS"));
    }
}
