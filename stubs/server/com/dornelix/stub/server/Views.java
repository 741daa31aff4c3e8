/*
 * Part of the stand-in for the platform's API server (see ApiServer): records of the state as the
 * client's parsers read them.
 */
package com.dornelix.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns records of the state into the JSON objects the client's parsers read (keys as listed in
 * each parser's javadoc).
 */
final class Views {

    private static final String[] SHOP_KEYS = {"id", "password", "type", "service_type", "address", "logo_small",
            "logo_large", "max_distance", "latitude", "longitude", "preauthorization_amount", "public_key", "settings",
            "tags", "closing_time", "closing_offset"};

    private Views() {
    }

    /**
     * A shop (ShopInfoJsonParser.parseShop), with its merchant, and its ratings when the request
     * asks for them ("query_show_ratings").
     */
    static JSONObject shop(Call call, JSONObject shop) throws JSONException {
        JSONObject json = copy(shop, SHOP_KEYS);
        json.put("name", call.text(shop.opt("name")));
        json.put("description", call.text(shop.opt("description")));
        json.putOpt("merchant", merchant(call, shop.optString("merchant")));
        if (Boolean.TRUE.equals(call.bool("query_show_ratings"))) {
            json.put("ratings", ratings(call, shop.optString("id")));
        }
        return json;
    }

    /**
     * A merchant (ParseHelper.parseSimpleMerchant), or null for an unknown id.
     */
    static JSONObject merchant(Call call, String id) throws JSONException {
        JSONObject merchant = call.record("merchants", id);
        if (merchant == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.putOpt("str_name", merchant.opt("name"));
        json.putOpt("str_businessid", merchant.opt("business_id"));
        json.putOpt("str_currency", merchant.opt("currency"));
        json.putOpt("str_logo", merchant.opt("logo"));
        json.putOpt("str_support_email", merchant.opt("support_email"));
        json.putOpt("str_support_telephone", merchant.opt("support_phone"));
        json.putOpt("list_accounts", merchant.opt("supported_accounts"));
        for (String key : new String[]{"login_shop", "registration_shop", "lostpassword_shop"}) {
            JSONObject shop = call.record("shops", merchant.optString(key));
            if (shop != null) {
                json.put(key, new JSONObject().put("id", shop.optString("id")).put("password", shop.optString("password")));
            }
        }
        return json;
    }

    /**
     * The marks given to an object: [{"value", "count"}] for each mark given.
     */
    static JSONArray ratings(Call call, String objectId) throws JSONException {
        int[] counts = new int[6];
        for (JSONObject comment : call.all("comments")) {
            int mark = comment.optInt("mark");
            if (objectId.equals(comment.optString("object")) && mark >= 0 && mark < counts.length) {
                counts[mark]++;
            }
        }
        JSONArray ratings = new JSONArray();
        for (int mark = 0; mark < counts.length; mark++) {
            if (counts[mark] > 0) {
                ratings.put(new JSONObject().put("value", mark).put("count", counts[mark]));
            }
        }
        return ratings;
    }

    /**
     * A product (ProductJsonParser.parseProduct), texts in the request's language.
     */
    static JSONObject product(Call call, JSONObject product) throws JSONException {
        JSONObject json = copy(product, "id", "pic", "amount", "currency", "validity_time", "disallowed_accounts");
        json.put("name", call.text(product.opt("name")));
        json.putOpt("description", call.text(product.opt("description")));
        return json;
    }

    /**
     * A transaction (TransactionJsonParser.parseTransaction); its products carry the shop's
     * product details.
     */
    static JSONObject transaction(Call call, JSONObject transaction) throws JSONException {
        JSONObject json = copy(transaction, "id", "type", "account_type", "account_number", "status", "currency",
                "amount", "timestamp", "messages", "account_extra");
        JSONObject shop = call.record("shops", transaction.optString("shop"));
        json.put("shop_id", transaction.optString("shop"));
        json.putOpt("shop_receipt", transaction.opt("receipt"));
        json.putOpt("shop_reference", transaction.opt("reference"));
        if (shop != null) {
            json.put("shop_name", call.text(shop.opt("name")));
            JSONObject merchant = call.record("merchants", shop.optString("merchant"));
            if (merchant != null) {
                json.putOpt("merchant_name", merchant.opt("name"));
            }
        }
        JSONArray bought = transaction.optJSONArray("products");
        if (bought != null) {
            JSONArray products = new JSONArray();
            for (int i = 0; i < bought.length(); i++) {
                JSONObject item = bought.getJSONObject(i);
                JSONObject product = shop != null ? find(shop.optJSONArray("products"), item.optString("id")) : null;
                JSONObject view = product != null ? product(call, product) : new JSONObject();
                for (String key : new String[]{"id", "count", "amount", "currency", "valid_from", "valid_to",
                        "signature", "valid"}) {
                    view.putOpt(key, item.opt(key));
                }
                view.put("transaction_id", transaction.optString("id"));
                products.put(view);
            }
            json.put("products", products);
        }
        return json;
    }

    /**
     * A user (UserJsonParser "consumer"): devices keyed by id.
     */
    static JSONObject user(JSONObject user) throws JSONException {
        JSONObject json = copy(user, "login", "email", "active", "accounts", "tou_versions");
        json.putOpt("firstname", user.opt("first_name"));
        json.putOpt("lastname", user.opt("last_name"));
        JSONObject devices = new JSONObject();
        JSONArray records = user.optJSONArray("devices");
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject device = records.getJSONObject(i);
            devices.put(device.optString("id"), copy(device, "app", "token", "type", "name", "notify",
                    "manufacturer", "model", "os_version"));
        }
        return json.put("devices", devices);
    }

    /**
     * An order (OrderJsonParser.parseOrder); its products carry the shop's product details.
     */
    static JSONObject order(Call call, JSONObject order) throws JSONException {
        JSONObject json = copy(order, "id", "status", "amount", "currency", "timestamp", "account_type",
                "account_number");
        json.put("shop_id", order.optString("shop"));
        JSONObject shop = call.record("shops", order.optString("shop"));
        JSONArray items = order.optJSONArray("products");
        if (items != null) {
            JSONArray products = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject product = shop != null ? find(shop.optJSONArray("products"), item.optString("id")) : null;
                products.put((product != null ? product(call, product) : new JSONObject().put("id", item.optString("id")))
                        .put("count", item.optInt("count", 1)));
            }
            json.put("products", products);
        }
        return json;
    }

    /**
     * A push (PushesListJsonParser.parsePush): a "transactionupdate" carries its transaction.
     */
    static JSONObject push(Call call, JSONObject push) throws JSONException {
        JSONObject json = copy(push, "type", "message", "timestamp", "order_id", "status");
        JSONObject transaction = call.record("transactions", push.optString("transaction"));
        if (transaction != null) {
            json.put("transaction", transaction(call, transaction));
        }
        return json;
    }

    /**
     * Whether a bought product can still be used: flagged valid and not past its end.
     */
    static boolean isValid(JSONObject bought, long now) {
        return bought.optBoolean("valid") && bought.optLong("valid_to") > now;
    }

    static JSONObject find(JSONArray records, String id) {
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && id.equals(record.optString("id"))) {
                return record;
            }
        }
        return null;
    }

    /**
     * A new object with the given keys of a record (those it has).
     */
    static JSONObject copy(JSONObject record, String... keys) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : keys) {
            if (record.has(key) && !record.isNull(key)) {
                json.put(key, record.get(key));
            }
        }
        return json;
    }
}
