/*
 * Exercises the shop, schedule, transaction, asset, role and structure calls of HonkioApi against
 * a test server whose JSON state the tests read back to derive most expected values. Before each
 * test, ready initialises the API and runs loadServerData, waiting until its callback either
 * completes or fails, so every call runs with server and app data already loaded. Each call writes
 * into a Result, and accepted waits on it, asserts there is no error and the status is accept, and
 * returns the parsed result. The record and shop helpers look up rows in the server state, so
 * expectations follow the fixture rather than copied values.
 */
package com.dornelix.sdk.api;

import android.location.Location;

import com.dornelix.sdk.api.model.entity.AssetList;
import com.dornelix.sdk.api.model.entity.Asset;
import com.dornelix.sdk.api.model.entity.CalendarSchedule;
import com.dornelix.sdk.api.model.entity.HkStructureList;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.Schedule;
import com.dornelix.sdk.api.model.entity.ServerFile;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.entity.ShopProducts;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.model.entity.Transactions;
import com.dornelix.sdk.api.model.entity.UserCommentsList;
import com.dornelix.sdk.api.model.entity.UserRoleDescription;
import com.dornelix.sdk.api.model.entity.UserRoleDescriptionsList;
import com.dornelix.sdk.api.utils.LocationFinder;
import com.dornelix.sdk.api.web.callback.SimpleCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.filter.ScheduleFilter;
import com.dornelix.sdk.api.web.message.filter.ShopFilter;
import com.dornelix.sdk.api.web.message.filter.SplitScheduleFilter;
import com.dornelix.sdk.api.web.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each public BaseHonkioApi call against the server stand-in, after loadServerData as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHonkioApiCallsTest extends ApiTestSupport {

    /** The SimpleCallback of loadServerData, recorded. */
    static class Done implements SimpleCallback {
        /**
         * Set by onComplete; together with error it lets waitFor see that loadServerData has
         * finished either way.
         */
        boolean complete;
        RpError error;

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public boolean onError(RpError error) {
            // Keeps the error for the assertion in loadServerData and returns true whatever the
            // error is, since the test only needs the recorded value.
            this.error = error;
            return true;
        }
    }

    @Before
    public void ready() throws Exception {
        // Order matters: calls made before initApi fail, as BaseHonkioApiTest shows with error
        // code -991.
        initApi();
        loadServerData();
    }

    /** Loads server info, app info and the main shop as the app does at start. */
    public static void loadServerData() throws Exception {
        final Done done = new Done();
        HonkioApi.loadServerData(0, done);
        // Polls until either callback has fired, so a failed load ends the wait and fails the
        // assertion below instead of waiting on completion alone.
        waitFor(() -> done.complete || done.error != null);
        assertEquals(null, done.error);
    }

    /** The accepted result of a call. */
    static <T> T accepted(Result<T> result) throws Exception {
        // await blocks until the callback arrives and returns the Result itself, so response and
        // error are read only after delivery.
        Response<T> response = result.await().response;
        assertEquals(null, result.error);
        // The message carries the status and any error, so a rejected call explains itself in the
        // failure output.
        assertTrue(response.getStatus() + " " + response.getAnyError(), response.isStatusAccept());
        return response.getResult();
    }

    /**
     * Linear scan of one table array in the server state, matching on its id field; an unknown id
     * throws an AssertionError carrying that id, so the test fails at the lookup.
     */
    JSONObject record(String table, String id) throws Exception {
        JSONArray records = server.state().getJSONArray(table);
        for (int i = 0; i < records.length(); i++) {
            if (id.equals(records.getJSONObject(i).getString("id"))) return records.getJSONObject(i);
        }
        throw new AssertionError(id);
    }

    /**
     * Builds the shop Identity from the id and the password stored with that shop, which the
     * shop-scoped calls below take.
     */
    Identity shop(String id) throws Exception {
        return new Identity(id, record("shops", id).getString("password"));
    }

    /**
     * Collects ids into a TreeSet, so comparisons ignore order and duplicates and toString prints
     * them sorted, e.g. [shop-vending-1].
     */
    static TreeSet<String> ids(List<? extends Identity> list) {
        TreeSet<String> ids = new TreeSet<>();
        for (Identity item : list) ids.add(item.getId());
        return ids;
    }

    /** The session userLogin starts (its consumerget belongs to the user API's commands). */
    private void logIn() {
        // Used by the transaction test, whose calls run for the session's user.
        BaseHonkioApi.initConnection(HonkioApi.getApiPreferences(), "anna@example.com", "anna-pass-1");
    }

    @Test
    public void shopFindHonoursServiceTypeRadiusIdAndQrId() throws Exception {
        final Location here = new Location("test");
        here.setLatitude(60.1710);
        here.setLongitude(24.9414);
        // Replaces the location source with a fixed point, so the radius filter below measures
        // from known coordinates.
        BaseHonkioApi.setLocationFinder(new LocationFinder(app) {
            @Override
            public synchronized Location getLocation() {
                return here;
            }
        });
        // The expected set comes from the fixture: every shop whose service_type is vending.
        TreeSet<String> vending = new TreeSet<>();
        JSONArray shops = server.state().getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if ("vending".equals(shops.getJSONObject(i).getString("service_type"))) {
                vending.add(shops.getJSONObject(i).getString("id"));
            }
        }
        ShopFilter filter = new ShopFilter();
        filter.setServiceType("vending");
        Result<ShopFind> all = new Result<>();
        HonkioApi.shopFind(filter, 0, all);
        assertEquals(vending, ids(accepted(all).getList()));

        // Adding a 200 radius to the same filter narrows the answer to the one vending shop within
        // that distance of the fixed location.
        filter.setRadius("200");
        Result<ShopFind> near = new Result<>();
        HonkioApi.shopFind(filter, 0, near);
        assertEquals("[shop-vending-1]", ids(accepted(near).getList()).toString());

        Result<ShopFind> byId = new Result<>();
        HonkioApi.shopFindById("shop-cafe", 0, byId);
        Shop cafe = accepted(byId).getList().get(0);
        assertEquals(record("shops", "shop-cafe").getString("name"), cafe.getName());

        Result<ShopFind> byQr = new Result<>();
        HonkioApi.shopFindByQrId("QR-WASH-1", 0, byQr);
        assertEquals("[shop-carwash]", ids(accepted(byQr).getList()).toString());
        // An unknown QR id still gets an accepted response, with an empty list rather than an
        // error.
        Result<ShopFind> unknownQr = new Result<>();
        HonkioApi.shopFindByQrId("QR-NONE", 0, unknownQr);
        assertTrue(accepted(unknownQr).getList().isEmpty());
    }

    @Test
    public void shopInfoProductsRatesSplitScheduleAndTermsOfUse() throws Exception {
        Result<ShopInfo> info = new Result<>();
        HonkioApi.shopGetInfo(shop("shop-cafe"), 0, info);
        Shop cafe = accepted(info).getShop();
        assertEquals(record("shops", "shop-cafe").getString("name"), cafe.getName());
        // The shop info answer includes the shop's password, checked here against its known value.
        assertEquals("cafe-shop-secret", cafe.getPassword());

        Result<ShopProducts> products = new Result<>();
        HonkioApi.shopGetProducts(null, shop("shop-cafe"), 0, products);
        JSONArray stored = record("shops", "shop-cafe").getJSONArray("products");
        assertEquals(stored.length(), accepted(products).size());
        // The third stored product (index 2) is compared by amount with prod-lunch, so the test
        // relies on the fixture order; a delta of 0 demands exact equality.
        assertEquals(stored.getJSONObject(2).getDouble("amount"),
                products.response.getResult().findProductById("prod-lunch").getAmount(), 0);

        Result<UserCommentsList> rates = new Result<>();
        HonkioApi.shopGetRate(null, shop("shop-cafe"), 0, rates);
        // The first rate returned must be comment-2, and the shop has two comments in all.
        assertEquals(record("comments", "comment-2").getString("text"), accepted(rates).getList().get(0).getText());
        assertEquals(2, rates.response.getResult().getList().size());

        // 17:00 to 19:00 UTC: an hour of day tariff (2.00/h) and one of night tariff (0.50/h).
        SplitScheduleFilter split = new SplitScheduleFilter();
        // The end is the start plus 2 × 3,600,000 ms, two hours later; the expected 2.5 is 2.00 +
        // 0.50, one part for each of the two entries the list holds.
        split.setStartDate(1797526800000L);
        split.setEndDate(1797526800000L + 2 * 3600000L);
        Result<Schedule> shopSplit = new Result<>();
        HonkioApi.shopGetSplitSchedule(split, shop("shop-parking"), 0, shopSplit);
        assertEquals(2.5, accepted(shopSplit).getAmount(), 0.001);
        assertEquals(2, shopSplit.response.getResult().getList().size());
        Result<Schedule> plainSplit = new Result<>();
        // getSplitSchedule with the same filter and shop must give the same total as
        // shopGetSplitSchedule.
        HonkioApi.getSplitSchedule(split, shop("shop-parking"), 0, plainSplit);
        assertEquals(2.5, accepted(plainSplit).getAmount(), 0.001);

        Result<ServerFile> tou = new Result<>();
        // The terms-of-use file bytes are decoded as UTF-8 and compared with the English tou_text
        // in the server record.
        HonkioApi.serverGetToU(0, tou);
        assertEquals(server.state().getJSONObject("server").getJSONObject("tou_text").getString("en"),
                new String(accepted(tou).getData(), "UTF-8"));
    }

    @Test
    public void loggedInUserReadsSetsAndStampsTransactionsAndAssets() throws Exception {
        // The transactions, status changes and assets below belong to the session's user, so the
        // session must exist before the first call.
        logIn();
        Result<Transactions> list = new Result<>();
        // With a null filter and a null shop, the list comes back in the id order asserted below,
        // and tr-1004 is not in it.
        HonkioApi.shopGetTransactions(null, null, 0, list);
        List<String> ids = new ArrayList<>();
        for (Transaction transaction : accepted(list).getTransactionsList()) ids.add(transaction.getId());
        assertEquals("[tr-1005, tr-1003, tr-1002, tr-1001]", ids.toString());

        Result<Void> status = new Result<>();
        HonkioApi.transactionSetStatus("accept", "tr-1003", null, 0, status);
        accepted(status);
        // The change is checked in the server state itself rather than by fetching the transaction
        // again.
        assertEquals("accept", record("transactions", "tr-1003").getString("status"));

        Result<Transaction> stamp = new Result<>();
        // Stamping returns the transaction and marks its second product (index 1) as no longer
        // valid in the server state.
        HonkioApi.shopStamp("tr-1002", shop("shop-cafe"), 0, stamp);
        assertEquals("tr-1002", accepted(stamp).getId());
        assertFalse(record("transactions", "tr-1002").getJSONArray("products").getJSONObject(1).getBoolean("valid"));

        Result<Asset> asset = new Result<>();
        HonkioApi.userGetAsset("asset-car-anna", 0, asset);
        assertEquals(record("assets", "asset-car-anna").getString("name"), accepted(asset).getName());
        Result<AssetList> assets = new Result<>();
        // With a null filter and a null shop, the asset list has as many entries as the whole
        // assets table.
        HonkioApi.userAssetList(null, null, 0, assets);
        assertEquals(server.state().getJSONArray("assets").length(), accepted(assets).getList().size());
    }

    @Test
    public void rolesStructuresAndSchedules() throws Exception {
        Result<UserRoleDescriptionsList> roles = new Result<>();
        HonkioApi.userRoleDescriptionsList(null, null, 0, roles);
        assertEquals(server.state().getJSONArray("roles").length(), accepted(roles).getList().size());
        Result<UserRoleDescription> role = new Result<>();
        // Looked up by the name washer, the description comes back with the id role-washer.
        HonkioApi.userRoleDescription("washer", null, 0, role);
        assertEquals("role-washer", accepted(role).getId());

        Result<HkStructureList> structures = new Result<>();
        HonkioApi.userStructureList("struct-bay", null, 0, structures);
        assertEquals(record("structures", "struct-bay").getJSONArray("properties").length(),
                accepted(structures).getList().get(0).getProperties().size());
        Result<HkStructureList> assetStructures = new Result<>();
        // Asking for two structure ids returns exactly two structures.
        HonkioApi.assetStructureList(new String[]{"struct-bay", "struct-car"}, null, 0, assetStructures);
        assertEquals(2, accepted(assetStructures).getList().size());

        // The first wash event's hour: bay 1 is booked then.
        JSONObject event = record("shops", "shop-carwash").getJSONArray("events").getJSONObject(0);
        // The filter window equals the event's own start and end, so exactly one event falls
        // inside it.
        ScheduleFilter filter = new ScheduleFilter();
        filter.setStartDate(event.getLong("start"));
        filter.setEndDate(event.getLong("end"));
        Result<CalendarSchedule> schedule = new Result<>();
        HonkioApi.getSchedule(filter, shop("shop-carwash"), 0, schedule);
        assertEquals(event.getString("id"), accepted(schedule).getList().get(0).getId());
        assertEquals(1, schedule.response.getResult().getList().size());

        Result<ShopProducts> products = new Result<>();
        // The same window yields two schedule products, with prod-wash-basic first.
        HonkioApi.getScheduleProducts(filter, shop("shop-carwash"), 0, products);
        assertEquals(2, accepted(products).size());
        assertEquals("prod-wash-basic", products.response.getResult().get(0).getId());
    }
}
