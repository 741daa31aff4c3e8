/*
 * Part of the stand-in for the platform's API server (see ApiServer): the merchant side, where a
 * logged-in user manages a merchant's shops, products, events, assets, QR codes and orders.
 */
package com.dornelix.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * merchantget, merchantset, merchantlist, usermerchantcreate, merchantshoplist, merchantshopget,
 * merchantshopset, merchantproductlist, merchantproductset, merchanteventset, merchantassetset,
 * merchantassetlist, merchantqrset, merchantgetorders, merchantorderset, merchantgetchat,
 * merchantsendchatmsg, merchantvote, merchantinventoryconsume, merchanttransactionupdate.
 * <p>
 * Each needs a login. A merchant is run by the users in its "managers" (in data.json user-ben runs
 * merchant-wash, with shop-carwash and shop-parking); what belongs to another merchant counts as
 * not found. The request's "shop" names the merchant: a merchant id (the old API sends one), or a
 * shop, whose merchant it is; the main shop (or none) names the user's first merchant. Products,
 * events, inventory items, transactions and the shop commands work on the request's shop itself.
 * Orders and assets belong to their "merchant", else to their shop's; a list asked through a shop
 * holds that shop's only. Removing an event, a shop or a device needs its id; "delete" removes.
 */
final class MerchantCommands {

    /**
     * MerchantShop field keys and the shop record keys they are kept under.
     */
    private static final String[][] SHOP_FIELDS = {{"str_name", "name"}, {"str_address", "address"},
            {"str_logo_large", "logo_large"}, {"str_logo_small", "logo_small"}, {"int_max_distance", "max_distance"},
            {"shop_type", "type"}, {"service_type", "service_type"}, {"str_shop_mode", "shop_mode"},
            {"active", "active"}, {"int_day_break", "day_break"}, {"str_email", "email"}, {"latitude", "latitude"},
            {"longitude", "longitude"}, {"list_tags", "list_tags"}, {"str_description", "description"}};
    /**
     * Merchant keys (merchantset, and the admin's e-mail and phone of usermerchantcreate) and the
     * merchant record keys.
     */
    private static final String[][] MERCHANT_FIELDS = {{"str_name", "name"}, {"str_businessid", "business_id"},
            {"str_support_email", "support_email"}, {"str_support_telephone", "support_phone"},
            {"str_email", "support_email"}, {"str_telephone", "support_phone"}};
    private static final List<String> STATUSES = Arrays.asList("accept", "reject", "pending");

    private MerchantCommands() {
    }

    static void register(Map<String, ApiServer.Command> commands) {
        commands.put("merchantget", MerchantCommands::merchantGet);
        commands.put("merchantset", MerchantCommands::merchantSet);
        commands.put("merchantlist", MerchantCommands::merchantList);
        commands.put("usermerchantcreate", MerchantCommands::merchantCreate);
        commands.put("merchantshoplist", MerchantCommands::shopList);
        commands.put("merchantshopget", MerchantCommands::shopGet);
        commands.put("merchantshopset", MerchantCommands::shopSet);
        commands.put("merchantproductlist", MerchantCommands::productList);
        commands.put("merchantproductset", MerchantCommands::productSet);
        commands.put("merchanteventset", MerchantCommands::eventSet);
        commands.put("merchantassetset", MerchantCommands::assetSet);
        commands.put("merchantassetlist", MerchantCommands::assetList);
        commands.put("merchantqrset", MerchantCommands::qrSet);
        commands.put("merchantgetorders", MerchantCommands::orders);
        commands.put("merchantorderset", MerchantCommands::orderSet);
        commands.put("merchantgetchat", MerchantCommands::chat);
        commands.put("merchantsendchatmsg", MerchantCommands::chatSend);
        commands.put("merchantvote", MerchantCommands::vote);
        commands.put("merchantinventoryconsume", MerchantCommands::inventoryConsume);
        commands.put("merchanttransactionupdate", MerchantCommands::transactionUpdate);
    }

    // Merchants
    // ---------------------------------------------------------------------------------------------

    /**
     * MerchantJsonParser: the merchant "id" (else the request's), with its "dict_devices".
     */
    static JSONObject merchantGet(Call call) throws Failure, JSONException {
        return merchantReply(call, call.str("id") != null ? managed(call, call.str("id")) : merchant(call));
    }

    /**
     * Sets the merchant "id" (else the request's) from "merchant": its str_ keys, and each device
     * of "dict_devices" (an empty one removes that device); answers as merchantget.
     */
    static JSONObject merchantSet(Call call) throws Failure, JSONException {
        JSONObject merchant = call.str("id") != null ? managed(call, call.str("id")) : merchant(call);
        JSONObject values = object(call, "merchant");
        JSONObject devices = values.has("dict_devices") ? values.getJSONObject("dict_devices") : new JSONObject();
        for (Iterator<String> it = devices.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject stored = child(merchant, "devices", new JSONObject());
            if (devices.getJSONObject(id).length() > 0) {
                stored.put(id, devices.getJSONObject(id));
            } else if (stored.remove(id) == null) {
                throw Failure.notFound("Device", id);
            }
        }
        putFields(values, merchant, MERCHANT_FIELDS);
        return merchantReply(call, merchant);
    }

    /**
     * MerchantsListJsonParser "merchants": the merchants the user runs, paged.
     */
    static JSONObject merchantList(Call call) throws Failure, JSONException {
        List<JSONObject> merchants = new ArrayList<JSONObject>();
        for (JSONObject merchant : call.all("merchants")) {
            if (manages(call, merchant)) {
                merchants.add(merchant);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject merchant : call.page(merchants)) {
            list.put(Views.merchant(call, merchant.optString("id")));
        }
        return new JSONObject().put("merchants", list);
    }

    /**
     * A new merchant run by the user, from "merchant" {"str_name", "str_email", "str_telephone"};
     * answers as merchantget.
     */
    static JSONObject merchantCreate(Call call) throws Failure, JSONException {
        JSONObject values = object(call, "merchant");
        if (values.isNull("str_name")) {
            throw Failure.badRequest("Missing parameter merchant.str_name");
        }
        JSONObject merchant = new JSONObject().put("id", newId("merchant"))
                .put("managers", new JSONArray().put(call.requireUser().optString("id")));
        putFields(values, merchant, MERCHANT_FIELDS);
        call.state.getJSONArray("merchants").put(merchant);
        return merchantReply(call, merchant);
    }

    private static JSONObject merchantReply(Call call, JSONObject merchant) throws JSONException {
        JSONObject json = Views.merchant(call, merchant.optString("id"));
        json.put("dict_devices", merchant.has("devices") ? merchant.get("devices") : new JSONObject());
        return new JSONObject().put("id", merchant.optString("id")).put("merchant", json);
    }

    // Shops, products and events
    // ---------------------------------------------------------------------------------------------

    /**
     * MerchantShopsListJsonParser "shops": the merchant's shops, of the "service_type" when given,
     * paged.
     */
    static JSONObject shopList(Call call) throws Failure, JSONException {
        String merchantId = merchant(call).optString("id");
        String serviceType = call.str("service_type");
        List<JSONObject> shops = new ArrayList<JSONObject>();
        for (JSONObject shop : call.all("shops")) {
            if (merchantId.equals(shop.optString("merchant"))
                    && (serviceType == null || serviceType.equals(shop.optString("service_type")))) {
                shops.add(shop);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject shop : call.page(shops)) {
            list.put(shopJson(call, shop));
        }
        return new JSONObject().put("shops", list);
    }

    /**
     * MerchantShopInfoJsonParser: the request's shop.
     */
    static JSONObject shopGet(Call call) throws Failure, JSONException {
        return shopReply(call, ownShop(call));
    }

    /**
     * Sets the request's shop from the MerchantShop fields, or without a shop makes a new one (new
     * id and password) for the merchant; answers as merchantshopget. With "delete" removes it.
     */
    static JSONObject shopSet(Call call) throws Failure, JSONException {
        boolean delete = Boolean.TRUE.equals(call.bool("delete"));
        JSONObject shop;
        if (call.str("shop") != null || delete) {
            shop = ownShop(call);
            if (delete) {
                remove(call.state.getJSONArray("shops"), shop);
                return new JSONObject();
            }
        } else {
            shop = new JSONObject().put("id", newId("shop")).put("password", UUID.randomUUID().toString())
                    .put("merchant", merchant(call).optString("id"));
            call.state.getJSONArray("shops").put(shop);
        }
        putFields(call.request, shop, SHOP_FIELDS);
        return shopReply(call, shop);
    }

    private static JSONObject shopReply(Call call, JSONObject shop) throws JSONException {
        return new JSONObject().put("timestamp", System.currentTimeMillis()).put("shop", shopJson(call, shop));
    }

    /**
     * A shop as MerchantShopInfoJsonParser.parseShop reads it: "id", "password" and the fields.
     */
    private static JSONObject shopJson(Call call, JSONObject shop) throws JSONException {
        JSONObject json = Views.copy(shop, "id", "password");
        for (String[] field : SHOP_FIELDS) {
            Object value = shop.opt(field[1]);
            if (value != null && value != JSONObject.NULL) {
                json.put(field[0], value instanceof JSONObject ? call.text(value) : value);
            }
        }
        return json;
    }

    /**
     * ShopProductsJsonParser "products": the shop's products, those of "query_id" when given.
     */
    static JSONObject productList(Call call) throws Failure, JSONException {
        JSONArray products = ownShop(call).optJSONArray("products");
        List<String> ids = call.strings("query_id");
        JSONArray list = new JSONArray();
        for (int i = 0; products != null && i < products.length(); i++) {
            if (ids.isEmpty() || ids.contains(products.getJSONObject(i).optString("id"))) {
                list.put(Views.product(call, products.getJSONObject(i)));
            }
        }
        return new JSONObject().put("products", list);
    }

    /**
     * ProductJsonParser "product": sets the shop's product "product"."id" (a new one without id)
     * from the other product keys.
     */
    static JSONObject productSet(Call call) throws Failure, JSONException {
        JSONArray products = child(ownShop(call), "products", new JSONArray());
        JSONObject values = object(call, "product");
        JSONObject product = record(products, values.isNull("id") ? null : values.getString("id"), "Product", "prod");
        for (String key : new String[]{"name", "description", "pic", "amount", "currency", "validity_time",
                "disallowed_accounts"}) {
            if (!values.isNull(key)) {
                product.put(key, values.get(key));
            }
        }
        return new JSONObject().put("product", Views.product(call, product));
    }

    /**
     * CalendarEventJsonParser "event": sets the shop's event "id" (a new one without id): "start",
     * "end", "object", "object_type". With "delete" removes the event.
     */
    static JSONObject eventSet(Call call) throws Failure, JSONException {
        JSONArray events = child(ownShop(call), "events", new JSONArray());
        if (Boolean.TRUE.equals(call.bool("delete"))) {
            remove(events, record(events, call.need("id"), "Event", null));
            return new JSONObject();
        }
        JSONObject event = record(events, call.str("id"), "Event", "event");
        event.put("start", call.lng("start")).put("end", call.lng("end"));
        event.putOpt("object", call.str("object")).putOpt("object_type", call.str("object_type"));
        return new JSONObject().put("event", Views.copy(event, "id", "start", "end"));
    }

    // Assets and QR codes
    // ---------------------------------------------------------------------------------------------

    /**
     * AssetJsonParser "asset": sets the merchant's asset "id" (a new one without id): "name",
     * "structure", "properties".
     */
    static JSONObject assetSet(Call call) throws Failure, JSONException {
        JSONObject merchant = merchant(call);
        String id = call.str("id");
        JSONObject asset;
        if (id != null) {
            asset = call.need("assets", id, "Asset");
            if (!inScope(call, merchant, asset)) {
                throw Failure.notFound("Asset", id);
            }
        } else {
            asset = new JSONObject().put("id", newId("asset")).put("merchant", merchant.optString("id"))
                    .putOpt("shop", viaShop(call));
            call.state.getJSONArray("assets").put(asset);
        }
        putFields(call.request, asset, new String[][]{{"name", "name"}, {"structure", "structure"},
                {"properties", "properties"}});
        return new JSONObject().put("asset", AssetCommands.assetJson(asset));
    }

    /**
     * AssetListJsonParser "assets": the merchant's assets, of the structure "query_structure" when
     * given, paged.
     */
    static JSONObject assetList(Call call) throws Failure, JSONException {
        JSONObject merchant = merchant(call);
        String structure = call.str("query_structure");
        List<JSONObject> assets = new ArrayList<JSONObject>();
        for (JSONObject asset : call.all("assets")) {
            if (inScope(call, merchant, asset)
                    && (structure == null || structure.equals(asset.optString("structure")))) {
                assets.add(asset);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject asset : call.page(assets)) {
            list.put(AssetCommands.assetJson(asset));
        }
        return new JSONObject().put("assets", list);
    }

    /**
     * Points the QR code "id" of the "merchant" at its record "object" of "object_type" (shop,
     * asset); the object "null" unlinks it.
     */
    static JSONObject qrSet(Call call) throws Failure, JSONException {
        JSONObject merchant = managed(call, call.need("merchant"));
        String id = call.need("id");
        JSONObject qr = call.need("qrcodes", id, "QR code");
        if (!merchant.optString("id").equals(qr.optString("merchant"))) {
            throw Failure.notFound("QR code", id);
        }
        String object = call.need("object");
        if ("null".equals(object)) {
            qr.remove("object");
        } else {
            String type = call.need("object_type");
            if (!merchant.optString("id").equals(owner(call, call.need(type + "s", object, type)))) {
                throw Failure.notFound(type, object);
            }
            qr.put("object", object).put("object_type", type);
        }
        return new JSONObject();
    }

    // Orders, chat, marks
    // ---------------------------------------------------------------------------------------------

    /**
     * OrdersListJsonParser "orders" (paged) and "total_count": the merchant's orders.
     */
    static JSONObject orders(Call call) throws Failure, JSONException {
        JSONObject merchant = merchant(call);
        List<JSONObject> orders = new ArrayList<JSONObject>();
        for (JSONObject order : call.all("orders")) {
            if (inScope(call, merchant, order)) {
                orders.add(order);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject order : call.page(orders)) {
            list.put(Views.order(call, order));
        }
        return new JSONObject().put("orders", list).put("total_count", orders.size());
    }

    /**
     * OrderJsonParser "order": sets the merchant's order "order"."id" (a new "new" one without id) from
     * "status", "amount", "currency", "products" and the account "account_type"/"account_number".
     */
    static JSONObject orderSet(Call call) throws Failure, JSONException {
        JSONObject merchant = merchant(call);
        JSONObject values = object(call, "order");
        JSONObject order;
        if (!values.isNull("id")) {
            order = order(call, merchant, values.getString("id"));
        } else {
            order = new JSONObject().put("id", newId("order")).put("merchant", merchant.optString("id"))
                    .putOpt("shop", viaShop(call)).put("status", "new").put("timestamp", System.currentTimeMillis());
            child(call.state, "orders", new JSONArray()).put(order);
        }
        putFields(values, order, new String[][]{{"status", "status"}, {"amount", "amount"},
                {"currency", "currency"}, {"products", "products"}});
        putFields(call.request, order, new String[][]{{"account_type", "account_type"},
                {"account_number", "account_number"}});
        return new JSONObject().put("order", Views.order(call, order));
    }

    /**
     * UserMessagesJsonParser "messages": the chat of the merchant's order "order_id", else of all
     * its orders.
     */
    static JSONObject chat(Call call) throws Failure, JSONException {
        JSONObject merchant = merchant(call);
        String orderId = call.str("order_id");
        if (orderId != null) {
            order(call, merchant, orderId);
        }
        JSONArray list = new JSONArray();
        for (JSONObject message : call.all("chat")) {
            JSONObject order = call.record("orders", message.optString("order_id"));
            if (order != null && inScope(call, merchant, order)
                    && (orderId == null || orderId.equals(order.optString("id")))) {
                list.put(Views.copy(message, "order_id", "sender", "text", "timestamp"));
            }
        }
        return new JSONObject().put("messages", list);
    }

    /**
     * Adds the "text" to the chat of the merchant's order "order_id", sent by the merchant.
     */
    static JSONObject chatSend(Call call) throws Failure, JSONException {
        JSONObject merchant = merchant(call);
        JSONObject order = order(call, merchant, call.need("order_id"));
        child(call.state, "chat", new JSONArray()).put(new JSONObject().put("order_id", order.optString("id"))
                .put("sender", merchant.optString("name")).put("text", call.need("text"))
                .put("timestamp", System.currentTimeMillis()));
        return new JSONObject();
    }

    /**
     * The merchant gives the "mark" and "text" to the record "object" of "object_type" (shop,
     * user, order, ...), kept with the other comments.
     */
    static JSONObject vote(Call call) throws Failure, JSONException {
        JSONObject merchant = merchant(call);
        String type = call.need("object_type");
        String object = call.need(type + "s", call.need("object"), type).optString("id");
        call.state.getJSONArray("comments").put(new JSONObject().put("id", newId("comment"))
                .put("object", object).put("object_type", type).put("merchant", merchant.optString("id"))
                .put("user", call.requireUser().optString("id")).put("mark", call.lng("mark"))
                .putOpt("text", call.str("text")).put("timestamp", System.currentTimeMillis()));
        return new JSONObject();
    }

    // Inventory and transactions
    // ---------------------------------------------------------------------------------------------

    /**
     * InventoryProductJsonParser "item": uses up (removes) the inventory item "item_id" held for
     * the request's shop; the item is its product with "item_id".
     */
    static JSONObject inventoryConsume(Call call) throws Failure, JSONException {
        JSONObject shop = ownShop(call);
        String id = call.need("item_id");
        JSONObject item = call.need("inventory", id, "Inventory item");
        if (!shop.optString("id").equals(item.optString("shop"))) {
            throw Failure.notFound("Inventory item", id);
        }
        remove(call.state.getJSONArray("inventory"), item);
        JSONObject product = Views.find(shop.optJSONArray("products"), item.optString("product"));
        JSONObject json = product != null ? Views.product(call, product)
                : new JSONObject().put("id", item.optString("product"));
        return new JSONObject().put("item", json.put("item_id", id));
    }

    /**
     * Sets the "status" (accept|reject|pending) of the request shop's transaction "id" and adds
     * the "message" to its messages.
     */
    static JSONObject transactionUpdate(Call call) throws Failure, JSONException {
        JSONObject shop = ownShop(call);
        String id = call.need("id");
        JSONObject transaction = call.need("transactions", id, "Transaction");
        if (!shop.optString("id").equals(transaction.optString("shop"))) {
            throw Failure.notFound("Transaction", id);
        }
        String status = call.str("status");
        if (status != null && !STATUSES.contains(status)) {
            throw Failure.badRequest("Unknown status " + status);
        }
        transaction.putOpt("status", status);
        if (call.str("message") != null) {
            child(transaction, "messages", new JSONArray()).put(new JSONObject()
                    .put("from", call.text(shop.opt("name"))).put("text", call.str("message"))
                    .put("timestamp", System.currentTimeMillis()));
        }
        return new JSONObject().put("id", id);
    }

    // Who may see what
    // ---------------------------------------------------------------------------------------------

    /**
     * The merchant the request names (see the class comment), run by the user.
     */
    private static JSONObject merchant(Call call) throws Failure {
        String id = call.str("shop");
        if (id != null && call.record("merchants", id) != null) {
            return managed(call, id);
        } else if (id != null && !call.isMainShop()) {
            return managed(call, call.shop().optString("merchant"));
        }
        for (JSONObject merchant : call.all("merchants")) {
            if (manages(call, merchant)) {
                return merchant;
            }
        }
        throw Failure.notFound("Merchant of user", call.requireUser().optString("id"));
    }

    /**
     * The merchant "id" when the user runs it.
     */
    private static JSONObject managed(Call call, String id) throws Failure {
        JSONObject merchant = call.need("merchants", id, "Merchant");
        if (!manages(call, merchant)) {
            throw Failure.notFound("Merchant", id);
        }
        return merchant;
    }

    private static boolean manages(Call call, JSONObject merchant) throws Failure {
        return Call.contains(merchant.optJSONArray("managers"), call.requireUser().optString("id"));
    }

    /**
     * The request's shop when it is a shop of a merchant the user runs.
     */
    private static JSONObject ownShop(Call call) throws Failure {
        JSONObject shop = call.shop();
        JSONObject merchant = call.record("merchants", shop.optString("merchant"));
        if (merchant == null || !manages(call, merchant)) {
            throw Failure.notFound("Shop", shop.optString("id"));
        }
        return shop;
    }

    /**
     * The request's shop when a list or a new record is for that shop only; else null.
     */
    private static String viaShop(Call call) throws Failure {
        String id = call.str("shop");
        return id == null || call.record("merchants", id) != null || call.isMainShop() ? null : id;
    }

    /**
     * The merchant a record belongs to: its "merchant", else its shop's.
     */
    private static String owner(Call call, JSONObject record) {
        JSONObject shop = call.record("shops", record.optString("shop"));
        return record.has("merchant") ? record.optString("merchant") : shop != null ? shop.optString("merchant") : null;
    }

    private static boolean inScope(Call call, JSONObject merchant, JSONObject record) throws Failure {
        String shop = viaShop(call);
        return merchant.optString("id").equals(owner(call, record))
                && (shop == null || shop.equals(record.optString("shop")));
    }

    private static JSONObject order(Call call, JSONObject merchant, String id) throws Failure {
        JSONObject order = call.need("orders", id, "Order");
        if (!inScope(call, merchant, order)) {
            throw Failure.notFound("Order", id);
        }
        return order;
    }

    // Records
    // ---------------------------------------------------------------------------------------------

    /**
     * The record "id" of the list, or without id a new record with a new id added to it.
     */
    private static JSONObject record(JSONArray records, String id, String what, String prefix)
            throws Failure, JSONException {
        JSONObject record = id != null ? Views.find(records, id) : new JSONObject().put("id", newId(prefix));
        if (record == null) {
            throw Failure.notFound(what, id);
        }
        if (id == null) {
            records.put(record);
        }
        return record;
    }

    private static String newId(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * The object or array under the key of a record, put there first when missing.
     */
    @SuppressWarnings("unchecked")
    private static <T> T child(JSONObject record, String key, T empty) throws JSONException {
        if (!record.has(key)) {
            record.put(key, empty);
        }
        return (T) record.get(key);
    }

    private static JSONObject object(Call call, String key) throws Failure {
        JSONObject value = call.request.optJSONObject(key);
        if (value == null) {
            throw Failure.badRequest("Missing parameter " + key);
        }
        return value;
    }

    private static void remove(JSONArray records, JSONObject record) {
        for (int i = 0; i < records.length(); i++) {
            if (records.opt(i) == record) {
                records.remove(i);
                return;
            }
        }
    }

    /**
     * Copies the values given under the first key of each pair to the second key of the record.
     */
    private static void putFields(JSONObject values, JSONObject record, String[][] fields) throws JSONException {
        for (String[] field : fields) {
            if (!values.isNull(field[0])) {
                record.put(field[1], values.get(field[0]));
            }
        }
    }
}
