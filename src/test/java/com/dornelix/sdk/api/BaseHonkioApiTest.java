/*
 * Checks loading of startup data and the two ways it fails. loadServerData fills in the server
 * info and the main shop identity and info. A call made before initApi fails with error -991.
 * Denying the phone-state permission makes loadServerData fail with -987. A device that withholds
 * phone-state access still completes the full load.
 */
package com.dornelix.sdk.api;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.ShopFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseHonkioApiTest extends ApiTestSupport {

    @Test
    public void loadServerDataFillsServerAppAndMainShop() throws Exception {
        initApi();
        final BaseHonkioApiCallsTest.Done done = new BaseHonkioApiCallsTest.Done();
        HonkioApi.loadServerData(0, done);
        waitFor(() -> done.complete || done.error != null);
        assertEquals(null, done.error);
        assertNotNull(HonkioApi.getServerInfo());
        assertEquals("shop-main", HonkioApi.getMainShopIdentity().getId());
        assertEquals("shop-main", HonkioApi.getMainShopInfo().getShop().getId());
    }

    @Test
    public void callsBeforeInitialisationOrWithoutPermissionsFail() throws Exception {
        Result<ShopFind> early = new Result<>();
        HonkioApi.shopFind(new ShopFilter(), 0, early);
        assertEquals(-991, early.await().error.code);

        initApi();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        BaseHonkioApiCallsTest.Done done = new BaseHonkioApiCallsTest.Done();
        HonkioApi.loadServerData(0, done);
        // No waitFor is needed here: the error is already set when loadServerData returns, so the
        // permission check happens before any request goes out.
        assertEquals(-987, done.error.code);
    }

    @Test
    public void requestsGoOutWhenThePlatformKeepsTheDeviceIdFromTheApp() throws Exception {
        // Phone-state reading is turned off at the TelephonyManager, and the static
        // sIdentityPlugin is cleared before and after the run, so a plugin cached under other
        // settings does not carry into this test or out of it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ReflectionHelpers.setStaticField(Message.class, "sIdentityPlugin", null);
        try {
            // Reuses the full load test, which must then pass with the device id withheld.
            loadServerDataFillsServerAppAndMainShop();
        } finally {
            ReflectionHelpers.setStaticField(Message.class, "sIdentityPlugin", null);
        }
    }
}
