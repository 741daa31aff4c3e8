/*
 * Drives the merchant API and the older HonkioApiMerchantOld calls as a user who manages a
 * merchant with two shops, checking results by reading them back through list or get calls. Before
 * each test, logIn initialises the API, waits for loadServerData to complete, and then logs in
 * with userLogin. Its error callback only returns false, so the wait ends only on completion. Each
 * call fills a Result: accepted waits for it and asserts an accept status, while errorCode returns
 * the code of a rejected response. A reused Result variable is given a new Result for each call,
 * so every awaited answer belongs to the call just made.
 */
package com.dornelix.sdk.api.merchant;

import com.dornelix.sdk.api.ApiTestSupport;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Asset;
import com.dornelix.sdk.api.model.entity.AssetList;
import com.dornelix.sdk.api.model.entity.CalendarEvent;
import com.dornelix.sdk.api.model.entity.CalendarSchedule;
import com.dornelix.sdk.api.model.entity.ChatMessage;
import com.dornelix.sdk.api.model.entity.ChatMessages;
import com.dornelix.sdk.api.model.entity.Device;
import com.dornelix.sdk.api.model.entity.HkQrCode;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.InventoryProduct;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.OrdersList;
import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.model.entity.ShopProducts;
import com.dornelix.sdk.api.model.entity.SimpleListItem;
import com.dornelix.sdk.api.model.entity.Transactions;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.entity.UserComment;
import com.dornelix.sdk.api.model.entity.UserCommentsList;
import com.dornelix.sdk.api.model.entity.merchant.Merchant;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShop;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShopInfo;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShopsList;
import com.dornelix.sdk.api.web.callback.SimpleCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.filter.ChatMessageFilter;
import com.dornelix.sdk.api.web.message.filter.MerchantProductsFilter;
import com.dornelix.sdk.api.web.message.filter.ScheduleFilter;
import com.dornelix.sdk.api.web.message.filter.TransactionFilter;
import com.dornelix.sdk.api.web.message.filter.UserCommentsFilter;
import com.dornelix.sdk.api.web.response.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The merchant API against the server stand-in, logged in as ben@example.com, who runs the
 * merchant merchant-wash (shops shop-carwash and shop-parking).
 */
@RunWith(RobolectricTestRunner.class)
public class HonkioMerchantApiTest extends ApiTestSupport {

    /**
     * The car-wash shop identity with its password, passed to the shop-scoped product, event,
     * asset, inventory and transaction calls.
     */
    private static final Identity CARWASH = new Identity("shop-carwash", "wash-shop-secret");

    @Before
    public void logIn() throws Exception {
        initApi();
        final boolean[] loaded = new boolean[1];
        HonkioApi.loadServerData(0, new SimpleCallback() {
            @Override
            public void onComplete() {
                loaded[0] = true;
            }

            @Override
            public boolean onError(RpError error) {
                return false;
            }
        });
        waitFor(() -> loaded[0]);
        Result<User> login = new Result<>();
        // Logging in with a password opens the session that the merchant calls below run under.
        HonkioApi.userLogin("ben@example.com", "ben-pass-2", 0, login);
        accepted(login);
    }

    private static <T> T accepted(Result<T> result) throws Exception {
        Response<T> response = result.await().response;
        // The message shows the server's description, or the Result's error text when no response
        // arrived.
        assertEquals(response != null ? response.getDescription() : "" + result.error, "accept",
                response.getStatus());
        return response.getResult();
    }

    private static int errorCode(Result<?> result) throws Exception {
        // Reads the code from the response, so this needs the call to come back as a response
        // carrying an error.
        return result.await().response.getAnyError().code;
    }

    @Test
    public void merchantAndItsDevices() throws Exception {
        Result<Merchant> get = new Result<>();
        HonkioMerchantApi.merchantGet("merchant-wash", 0, get);
        Merchant merchant = accepted(get);
        assertTrue(merchant.getDeviceIds().contains("device-wash-terminal"));

        merchant.setName("Kirkas Pesu Oy");
        // Sends the renamed merchant; the list later shows the new name first.
        HonkioMerchantApi.merchantSet(merchant, 0, get = new Result<>());
        accepted(get);
        // Creates a second merchant for the same user, so the list holds two names in creation
        // order.
        HonkioMerchantApi.userMerchantCreate(null, "Kirkas Koti", "koti@kirkas.example", "+358 40 1", 0, get = new Result<>());
        accepted(get);
        Result<ArrayList<SimpleListItem>> list = new Result<>();
        HonkioMerchantApi.merchantGetList(0, list);
        assertEquals("Kirkas Pesu Oy, Kirkas Koti", names(accepted(list)));

        Device device = new Device();
        device.setId("device-bay-3");
        device.setName("Bay 3 panel");
        // The old API takes the Context first and the callback second, unlike the newer calls; the
        // new device is appended after the existing one.
        HonkioApiMerchantOld.merchantUpdateDevice(app, get = new Result<>(), "merchant-wash", device, 0);
        assertEquals("[device-wash-terminal, device-bay-3]", accepted(get).getDeviceIds().toString());
        HonkioApiMerchantOld.merchantRemoveDevice(app, get = new Result<>(), "merchant-wash", "device-wash-terminal", 0);
        assertEquals("[device-bay-3]", accepted(get).getDeviceIds().toString());
        // This removes the same device a second time, and the server answers with error 15.
        HonkioApiMerchantOld.merchantRemoveDevice(app, get = new Result<>(), "merchant-wash", "device-wash-terminal", 0);
        assertEquals(15, errorCode(get));
        // Another user's merchant is not found.
        HonkioMerchantApi.merchantGet("merchant-cafe", 0, get = new Result<>());
        assertEquals(15, errorCode(get));
    }

    @Test
    public void shopsProductsAndEvents() throws Exception {
        MerchantShop shop = new MerchantShop();
        // Fields are set through setField keys and no id is set, so the server creates the shop,
        // and the shop it returns is the one that delete and get use below.
        shop.setField(MerchantShop.Fields.NAME, "Kirkas car wash, Leppavaara");
        shop.setField(MerchantShop.Fields.SERVICE_TYPE, MerchantShop.ServiceTypes.CAR_WASH);
        Result<MerchantShopInfo> set = new Result<>();
        HonkioMerchantApi.merchantShopSet(shop, 0, set);
        MerchantShop created = accepted(set).getMerchantShop();
        Result<MerchantShopsList> shops = new Result<>();
        HonkioMerchantApi.merchantShopsList(null, 0, shops);
        List<String> names = new ArrayList<>();
        for (MerchantShop item : accepted(shops).getList()) {
            names.add(item.getStringField(MerchantShop.Fields.NAME));
        }
        // Names come back in creation order with the new shop last; the names themselves contain
        // commas, so the exact list format matters.
        assertEquals("[Kirkas car wash, Tapiola, Kirkas parking, Tapiola, Kirkas car wash, Leppavaara]", names.toString());

        Result<Void> deleted = new Result<>();
        HonkioMerchantApi.merchantShopDelete(created, 0, deleted);
        accepted(deleted);
        Result<MerchantShopInfo> get = new Result<>();
        HonkioMerchantApi.merchantShopGet(created, 0, get);
        // After the delete, getting the shop gives error 14.
        assertEquals(14, errorCode(get));
        Result<ArrayList<SimpleListItem>> oldList = new Result<>();
        // The old shop list for the merchant no longer contains the deleted shop.
        HonkioApiMerchantOld.merchantGetShopList(app, oldList, "merchant-wash", 0);
        assertEquals("Kirkas car wash, Tapiola, Kirkas parking, Tapiola", names(accepted(oldList)));

        MerchantProductsFilter filter = new MerchantProductsFilter();
        // Filtering on one id makes get(0) the basic wash product.
        filter.setIds(new String[]{"prod-wash-basic"});
        Result<ShopProducts> products = new Result<>();
        HonkioMerchantApi.merchantProductList(filter, CARWASH, 0, products);
        Product basic = accepted(products).get(0);
        basic.setAmount(14.0);
        Result<Product> product = new Result<>();
        // merchantProductSet takes the callback before the 0, unlike merchantProductList.
        HonkioMerchantApi.merchantProductSet(basic, CARWASH, product, 0);
        accepted(product);
        HonkioMerchantApi.merchantProductList(filter, CARWASH, 0, products = new Result<>());
        // Reading the product again shows the new amount was stored; a delta of 0 requires exactly
        // 14.0.
        assertEquals(14.0, accepted(products).get(0).getAmount(), 0);

        CalendarEvent event = new CalendarEvent();
        // The end minus the start is 3,600,000 ms, a one-hour event, booked on asset-bay-2 with
        // the object type asset.
        event.setStart(1797660000000L);
        event.setEnd(1797663600000L);
        Result<CalendarEvent> eventSet = new Result<>();
        HonkioMerchantApi.merchantEventSet(event, "asset-bay-2", "asset", CARWASH, eventSet, 0);
        event = accepted(eventSet);
        // The new event follows event-wash-2 in the bay's schedule and carries the id the server
        // assigned.
        assertEquals("[event-wash-2, " + event.getId() + "]", bayTwoEvents());
        HonkioMerchantApi.merchantEventDelete(event, CARWASH, eventSet = new Result<>(), 0);
        // A successful delete answers accept with a null result.
        assertNull(accepted(eventSet));
        assertEquals("[event-wash-2]", bayTwoEvents());
        HonkioMerchantApi.merchantEventDelete(event, CARWASH, eventSet = new Result<>(), 0);
        // Deleting the same event again gives error 15.
        assertEquals(15, errorCode(eventSet));
    }

    @Test
    public void assetsQrCodesAndInventory() throws Exception {
        Asset asset = new Asset();
        asset.setName("Bay 3");
        asset.setStructure("struct-bay");
        Result<Asset> set = new Result<>();
        // With a null shop, the car-wash list still has two assets, while the list with no shop
        // has the new asset third, at index 2.
        HonkioMerchantApi.merchantAssetSet(asset, null, 0, set);
        asset = accepted(set);
        Result<AssetList> assets = new Result<>();
        HonkioMerchantApi.merchantAssetList(null, CARWASH, 0, assets);
        assertEquals(2, accepted(assets).getList().size());
        HonkioMerchantApi.merchantAssetList(null, null, 0, assets = new Result<>());
        assertEquals(asset.getId(), accepted(assets).getList().get(2).getId());

        HkQrCode qr = new HkQrCode();
        qr.setId("QR-BAY-1");
        qr.setMerchantId("merchant-wash");
        qr.setObjectType(HkQrCode.Type.ASSET);
        // The QR code points at the new asset with type ASSET, so qrInfo then resolves to an
        // object with that asset's id.
        qr.setObject(asset);
        Result<Void> qrSet = new Result<>();
        HonkioMerchantApi.merchantQrSet(qr, 0, qrSet);
        accepted(qrSet);
        Result<HkQrCode> info = new Result<>();
        HonkioApi.qrInfo("QR-BAY-1", 0, info);
        assertEquals(asset.getId(), accepted(info).getObject().getId());

        Result<InventoryProduct> consumed = new Result<>();
        HonkioMerchantApi.merchantInventoryConsume(CARWASH, "item-3001", 0, consumed);
        assertEquals("Basic wash", accepted(consumed).getName());
        // Inventory item item-3001 can be consumed once; the second attempt gives error 15.
        HonkioMerchantApi.merchantInventoryConsume(CARWASH, "item-3001", 0, consumed = new Result<>());
        assertEquals(15, errorCode(consumed));
    }

    @Test
    public void ordersChatMarksAndTransactions() throws Exception {
        Result<OrdersList> orders = new Result<>();
        HonkioMerchantApi.merchantGetOrders(null, 0, orders);
        Order order = accepted(orders).getList().get(0);
        // The first order is changed locally and sent with a null shop, and the answer carries the
        // new status.
        order.setStatus("ready");
        Result<Order> set = new Result<>();
        HonkioMerchantApi.merchantSetOrder(null, order, 0, set);
        assertEquals("ready", accepted(set).getStatus());
        Order walkIn = new Order();
        walkIn.setShopId("shop-carwash");
        walkIn.setAmount(12.0);
        // This overload takes no shop identity; the order names its shop through setShopId.
        HonkioMerchantApi.merchantSetOrder(walkIn, 0, set = new Result<>());
        accepted(set);
        HonkioMerchantApi.merchantGetOrders(null, CARWASH, 0, orders = new Result<>());
        // The car-wash shop now counts two orders, and the changed order is still first.
        assertEquals(2, accepted(orders).getTotalCount());
        assertEquals("ready", orders.response.getResult().getList().get(0).getStatus());

        ChatMessage message = new ChatMessage();
        message.setOrderId(order.getId());
        message.setText("Six is fine");
        Result<Void> sent = new Result<>();
        HonkioMerchantApi.merchantSendChatMessages(message, 0, sent);
        accepted(sent);
        ChatMessageFilter filter = new ChatMessageFilter();
        filter.setOrderId(order.getId());
        Result<ChatMessages> chat = new Result<>();
        HonkioMerchantApi.merchantGetChatMessages(filter, 0, chat);
        // The sent message is the second one in the order's chat, with the merchant's name as its
        // sender.
        ChatMessage last = accepted(chat).getList().get(1);
        assertEquals("Kirkas Autopesu Oy: Six is fine", last.getSender() + ": " + last.getText());

        UserComment comment = new UserComment();
        comment.setObject("shop-carwash");
        comment.setObjectType("shop");
        comment.setMark(5);
        comment.setText("New dryer installed");
        HonkioMerchantApi.merchantVote(comment, 0, sent = new Result<>());
        accepted(sent);
        Result<UserCommentsList> marks = new Result<>();
        // The merchant's mark is read back through the user-side shopGetRate, which now lists two
        // comments for the shop.
        HonkioApi.shopGetRate(new UserCommentsFilter(), CARWASH, 0, marks);
        assertEquals(2, accepted(marks).getList().size());

        // The old-API call rejects tr-1004 with a note; the shop's transaction list then shows it
        // first with the status reject.
        HonkioApiMerchantOld.merchantUpdateTransaction(app, sent = new Result<>(), CARWASH, "tr-1004", "reject", "Refunded", 0);
        accepted(sent);
        Result<Transactions> transactions = new Result<>();
        HonkioApi.shopGetTransactions(new TransactionFilter(), CARWASH, 0, transactions);
        assertEquals("reject", accepted(transactions).getTransactionsList().get(0).getStatus());
    }

    /**
     * Lists the event ids of the schedule filtered to asset-bay-2, in server order, as a string
     * such as [event-wash-2].
     */
    private String bayTwoEvents() throws Exception {
        ScheduleFilter filter = new ScheduleFilter();
        filter.setObject("asset-bay-2");
        Result<CalendarSchedule> schedule = new Result<>();
        HonkioApi.getSchedule(filter, CARWASH, 0, schedule);
        List<String> ids = new ArrayList<>();
        for (CalendarEvent event : accepted(schedule).getList()) {
            ids.add(event.getId());
        }
        return ids.toString();
    }

    /**
     * Joins the names with a comma and a space and no separator before the first, e.g. A, B.
     */
    private static String names(List<SimpleListItem> items) {
        StringBuilder names = new StringBuilder();
        for (SimpleListItem item : items) {
            names.append(names.length() > 0 ? ", " : "").append(item.getName());
        }
        return names.toString();
    }
}
