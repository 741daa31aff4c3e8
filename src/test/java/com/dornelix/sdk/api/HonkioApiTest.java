/*
 * Tests user-level HonkioApi calls after an OAuth login through UserApiTestSupport. They cover the
 * active user, cached and then read back by a new ApiState, Java serialisation and hash equality
 * of records, terms-of-use agreement, adding and removing devices and accounts, and qrInfo. After
 * each change, most checks fetch the user again with userGet, so they verify the server's copy.
 * One check also looks at the cached active user.
 */
package com.dornelix.sdk.api;

import com.dornelix.sdk.api.model.entity.Device;
import com.dornelix.sdk.api.model.entity.HkQrCode;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.ServerInfo;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.entity.UserAccessList;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShop;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShopInfo;
import com.dornelix.sdk.api.web.response.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HonkioApiTest extends UserApiTestSupport {

    @Test
    public void oauthTokenLogsInItsUserAndTheStateCachesIt() throws Exception {
        assertEquals("ben@example.com", login("ben@example.com").getLogin());
        assertEquals("ben@example.com", HonkioApi.getActiveUser().getLogin());
        // A fresh ApiState on the same server URL and app identity acts as a restart: it must read
        // back the logged-in user and an app info equal to the current one, leaving one element in
        // the set.
        ApiState restarted = new ApiState(app, server.getUrl(), new Identity(APP_ID, APP_PASSWORD));
        assertEquals("Ben", restarted.getActiveUser().getFirstName());
        assertEquals(1, new HashSet<>(Arrays.asList(HonkioApi.getAppInfo(), restarted.getAppInfo())).size());
    }

    @Test
    public void serverRecordsSerializeAndEqualOnesHashAlike() throws Exception {
        startApi();
        ServerInfo info = HonkioApi.getServerInfo();
        // The CreditCallInfo is set so that its nested object is part of the serialised graph;
        // writeObject throws if any reachable object is not Serializable, which fails the test
        // with no assertion needed.
        info.setCreditCallInfo(new ServerInfo.CreditCallInfo("https://pay.example/cc", "T-1", "K-1"));
        UserAccessList.Item item = new UserAccessList.Item();
        item.setMerchant("merchant-wash");
        UserAccessList access = new UserAccessList();
        access.setList(new ArrayList<>(Arrays.asList(item)));
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(info);
        out.writeObject(access);

        MerchantShop shop = new MerchantShop();
        shop.setId("shop-carwash");
        MerchantShopInfo first = new MerchantShopInfo();
        first.setMerchantShop(shop);
        MerchantShopInfo second = new MerchantShopInfo();
        second.setMerchantShop(shop);
        // Two MerchantShopInfo objects holding the same shop must be equal and hash alike, leaving
        // one element in the set.
        assertEquals(1, new HashSet<>(Arrays.asList(first, second)).size());
    }

    @Test
    public void touAgreementMakesTheServerVersionCurrent() throws Exception {
        User ben = login("ben@example.com");
        int version = HonkioApi.getServerInfo().getTouVersion();
        // Just after login the user's accepted version for this app is behind the server's; after
        // userTouAgree the user fetched again is current.
        assertTrue(ben.isTouVersionObsolete(APP_ID, version));
        call((Result<User> cb) -> HonkioApi.userTouAgree(0, cb));
        assertFalse(userGet().isTouVersionObsolete(APP_ID, version));
    }

    @Test
    public void devicesAndAccountsAreAddedThenRemoved() throws Exception {
        login("anna@example.com");
        Device device = new Device();
        device.setId("device-test");
        device.setApp(APP_ID);
        device.setToken("push-token-test");
        // Each change is followed by userGet, so the assertion sees the server's record rather
        // than the object that was sent.
        call((Result<User> cb) -> HonkioApi.userUpdateDevice(device, 0, cb));
        assertEquals("push-token-test", userGet().getDevice("device-test").getToken());
        // the same records fetched twice are equal, and one in a hash set
        assertEquals(1, new HashSet<>(Arrays.asList(userGet().getDevice("device-test"), userGet().getDevice("device-test"))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(userGet().getAccount("CREDITCARD", "4242"),
                userGet().getAccount("CREDITCARD", "4242"))).size());
        call((Result<User> cb) -> HonkioApi.userRemoveDevice("device-test", 0, cb));
        assertNull(userGet().getDevice("device-test"));

        UserAccount account = new UserAccount("BONUS", "B-2002");
        call((Result<User> cb) -> HonkioApi.userAddAccount(account, 0, cb));
        assertNotNull(userGet().getAccount("BONUS", "B-2002"));
        // After the delete, the account is gone from both the user fetched again and the cached
        // active user, so the delete also updates the local copy.
        call((Result<User> cb) -> HonkioApi.userDeleteAccount(account, 0, cb));
        assertNull(userGet().getAccount("BONUS", "B-2002"));
        assertNull(HonkioApi.getActiveUser().getAccount("BONUS", "B-2002"));
    }

    @Test
    public void qrInfoGivesTheShopOrTheServerError() throws Exception {
        startApi();
        Response<HkQrCode> known = call((Result<HkQrCode> cb) -> HonkioApi.qrInfo("QR-VEND-1", 0, cb));
        assertEquals("shop-vending-1", known.getResult().<ShopInfo>getObject().getShop().getId());
        Response<HkQrCode> unknown = call((Result<HkQrCode> cb) -> HonkioApi.qrInfo("QR-NONE", 0, cb));
        // Unlike shopFindByQrId, an unknown code here gives an error status with code 15 rather
        // than an empty result.
        assertTrue(unknown.isStatusError());
        assertEquals(15, unknown.getAnyError().code);
    }
}
