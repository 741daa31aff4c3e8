/*
 * Sends Message objects through WebServiceAsync to the test server and checks what reaches a
 * Result. A reply checked against another app password and an unknown command come back as errors.
 * An accepted shopinfo reply reaches the caller, a local broadcast, ApiCache and the main shop
 * info. FLAG_OFFLINE_MODE answers from the cache once the server stops, and an aborted task calls
 * neither callback.
 */
package com.dornelix.sdk.api.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dornelix.sdk.api.ApiTestSupport;
import com.dornelix.sdk.api.BaseHonkioApi;
import com.dornelix.sdk.api.BaseHonkioApiCallsTest;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.ServerInfo;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.utils.BroadcastHelper;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.protocol.json.JsonRequestBuilder;
import com.dornelix.sdk.api.web.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules every request rests on: reply hash, error answers, cache and broadcast, offline mode, abort.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceAsyncTest extends ApiTestSupport {

    /**
     * Builds the message by hand so the app password can differ from APP_PASSWORD; the shop
     * identity is shop-main with its secret, and the parser is made for the expected result class.
     */
    private <T> Message<T> message(String command, String appPassword, Class<T> result) {
        return new Message<>(app, command, server.getUrl(), null, new Identity("shop-main", "main-shop-secret"),
                new Identity(APP_ID, appPassword), new JsonRequestBuilder(),
                HonkioApi.getProtocolFactory().newParser(result), 0);
    }

    @Test
    public void wrongReplyHashAndUnknownCommandAreErrors() throws Exception {
        initApi();
        Result<ServerInfo> wrongHash = new Result<>();
        // With a password other than APP_PASSWORD, the test expects the error callback with code
        // -996 rather than a response.
        new WebServiceAsync<>(app, message("serverinfo", "not-the-app-secret", ServerInfo.class), wrongHash).execute();
        assertEquals(-996, wrongHash.await().error.code);

        Result<Void> unknown = new Result<>();
        new WebServiceAsync<>(app, message("nosuchcommand", APP_PASSWORD, Void.class), unknown).execute();
        Response<Void> response = unknown.await().response;
        // An unknown command still arrives as a response, with error status and error code 1, not
        // as an error callback.
        assertTrue(response.isStatusError());
        assertEquals(1, response.getError().code);
    }

    @Test
    public void acceptedReplyIsCachedAndBroadcastToTheState() throws Exception {
        initApi();
        BaseHonkioApiCallsTest.loadServerData();
        JSONArray shops = server.state().getJSONArray("shops");
        // The first shop is renamed in server state just before the call, so the new name can only
        // come from this reply and not from data loaded earlier.
        shops.getJSONObject(0).put("name", "MePay renamed");
        final Response<?>[] broadcast = new Response<?>[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The one-element array lets the anonymous receiver store the response carried by
                // the intent.
                broadcast[0] = (Response<?>) intent.getSerializableExtra("response");
            }
        }, new IntentFilter(BroadcastHelper.getActionOnComplete("shopinfo")));

        Result<ShopInfo> info = new Result<>();
        HonkioApi.shopGetInfo(null, 0, info);
        assertEquals("MePay renamed", info.await().response.getResult().getShop().getName());
        assertEquals("MePay renamed", ((ShopInfo) broadcast[0].getResult()).getShop().getName());
        // The cache key is the command joined to the main shop id with an underscore.
        assertEquals("MePay renamed", ((ShopInfo) ApiCache.getApi(app, "shopinfo_shop-main", false)).getShop().getName());
        assertEquals("MePay renamed", HonkioApi.getMainShopInfo().getShop().getName());
    }

    @Test
    public void offlineModeAnswersFromTheCacheWhenTheServerIsGone() throws Exception {
        initApi();
        BaseHonkioApiCallsTest.loadServerData();
        // With the server stopped, only replies cached while loadServerData ran can answer.
        server.stop();

        Result<ShopInfo> offline = new Result<>();
        HonkioApi.shopGetInfo(null, Message.FLAG_OFFLINE_MODE, offline);
        // The offline answer must be marked isOffline and still carry the main shop.
        assertTrue(offline.await().response.isOffline());
        assertEquals("shop-main", offline.response.getResult().getShop().getId());

        Result<ShopInfo> online = new Result<>();
        HonkioApi.shopGetInfo(null, 0, online);
        // Without the offline flag, the same call fails with code -999.
        assertEquals(-999, online.await().error.code);
        Result<ShopFind> nothingCached = new Result<>();
        HonkioApi.shopFindByQrId("QR-VEND-1", Message.FLAG_OFFLINE_MODE, nothingCached);
        // Offline mode with no cached reply for this QR lookup ends in error code -993.
        assertEquals(-993, nothingCached.await().error.code);
    }

    @Test
    public void abortedRequestDeliversNothing() throws Exception {
        initApi();
        Result<ServerInfo> aborted = new Result<>();
        RequestTask<ServerInfo> task = new WebServiceAsync<>(app, BaseHonkioApi.MessageBuilder.serverGetInfo(0), aborted).execute();
        // abort must return true for a task that has not yet been answered.
        assertTrue(task.abort());
        Result<ServerInfo> later = new Result<>();
        // A second identical request is awaited so the server has had time to answer the first.
        // The sleep and the extra waitFor then give any late delivery to the aborted callback a
        // chance to run before its fields are checked.
        new WebServiceAsync<>(app, BaseHonkioApi.MessageBuilder.serverGetInfo(0), later).execute();
        later.await();
        Thread.sleep(300);
        waitFor(() -> true);
        // Both fields null means neither the response nor the error callback ran.
        assertNull(aborted.response);
        assertNull(aborted.error);
    }
}
