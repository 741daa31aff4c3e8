/*
 * Part of the stand-in for the platform's API server (see ApiServer): the user's data, payments,
 * orders, QR codes and pushes.
 */
package com.dornelix.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * consumerget, consumerset, consumerpayment, query, consumertransaction, qrinfo, usersetorder,
 * consumerlostpassword, usergetnotifications.
 * <p>
 * A payment is a stored transaction of the user. It is accepted at once, except:
 * <ul>
 * <li>with a card account not yet verified ("signed": false, as a card added by consumerset is):
 * "pending" with "pendings": ["creditcardverify"] and the "url" of its verification page (see
 * {@link WebPages}), until that page is confirmed;</li>
 * <li>at a vending shop (service type "vending"): "pending" while the machine waits; the first
 * query answers "pending", the second and later ones accept it.</li>
 * </ul>
 * A payment rejected by statusset stays rejected.
 */
final class UserCommands {

    /** The query of a pending vending payment that accepts it. */
    private static final int VENDING_ACCEPT_QUERY = 2;
    /** How many of the last one-time passwords log in (requests may still carry older ones). */
    private static final int KEPT_OTPS = 3;
    private static final String[][] USER_FIELDS = {{"consumer_str_firstname", "first_name"},
            {"consumer_str_lastname", "last_name"}, {"consumer_str_email", "email"}};

    private UserCommands() {
    }

    static void register(Map<String, ApiServer.Command> commands) {
        commands.put("consumerget", UserCommands::userGet);
        commands.put("consumerset", UserCommands::userSet);
        commands.put("consumerpayment", UserCommands::payment);
        commands.put("query", UserCommands::query);
        commands.put("consumertransaction", call -> ShopCommands.transactions(call, call.str("shopid")));
        commands.put("qrinfo", UserCommands::qrInfo);
        commands.put("usersetorder", UserCommands::setOrder);
        commands.put("consumerlostpassword", UserCommands::lostPassword);
        commands.put("usergetnotifications", UserCommands::notifications);
    }

    /**
     * UserJsonParser "consumer" of the logged-in user, or of the user whose OAuth token is
     * "access_token" (no login then), with a new one-time password "otp".
     */
    static JSONObject userGet(Call call) throws Failure, JSONException {
        JSONObject user = call.user();
        String token = call.str("access_token");
        for (JSONObject candidate : call.all("users")) {
            if (user == null && token != null && token.equals(candidate.optString("token"))) {
                user = candidate;
            }
        }
        if (user == null) {
            throw new Failure(Failure.LOGIN_FAILED, "Login failed");
        }
        String otp = UUID.randomUUID().toString();
        JSONArray otps = list(user, "otps");
        otps.put(otp);
        while (otps.length() > KEPT_OTPS) {
            otps.remove(0);
        }
        return new JSONObject().put("consumer", Views.user(user)).put("otp", otp);
    }

    /**
     * Changes the logged-in user and answers the whole user ("consumer"): with
     * "consumer_update_version_termsofuse" the server's terms-of-use version becomes the one
     * accepted in the requesting app; "consumer_devices" {id: fields} adds or updates each device
     * ({} removes it); "account_type" + "account_number" adds the account (a CREDITCARD one not
     * yet verified), or deletes it with "delete"; "consumer_str_firstname", "consumer_str_lastname",
     * "consumer_str_email" and "consumer_str_password" set the user's data. A new password with a
     * wrong "consumer_str_old_password" fails with {@link Failure#WRONG_PASSWORD} and changes
     * nothing; without the old one it is set as it is.
     */
    static JSONObject userSet(Call call) throws Failure, JSONException {
        JSONObject user = call.requireUser();
        String password = call.str("consumer_str_password");
        String oldPassword = call.str("consumer_str_old_password");
        if (password != null && oldPassword != null && !oldPassword.equals(user.optString("password"))) {
            throw new Failure(Failure.WRONG_PASSWORD, "Wrong password");
        }
        if (Boolean.TRUE.equals(call.bool("consumer_update_version_termsofuse"))) {
            if (!user.has("tou_versions")) {
                user.put("tou_versions", new JSONObject());
            }
            user.getJSONObject("tou_versions").put(call.app().optString("id"),
                    call.state.getJSONObject("server").optInt("tou_version"));
        }
        JSONObject devices = call.request.optJSONObject("consumer_devices");
        for (Iterator<String> it = devices != null ? devices.keys() : null; it != null && it.hasNext(); ) {
            String id = it.next();
            setDevice(user, id, devices.optJSONObject(id));
        }
        if (call.str("account_type") != null) {
            setAccount(call, user);
        }
        for (String[] field : USER_FIELDS) {
            if (call.str(field[0]) != null) {
                user.put(field[1], call.str(field[0]));
            }
        }
        if (password != null) {
            user.put("password", password);
        }
        return new JSONObject().put("consumer", Views.user(user));
    }

    private static void setDevice(JSONObject user, String id, JSONObject fields) throws JSONException {
        JSONArray devices = list(user, "devices");
        int index = -1;
        for (int i = 0; i < devices.length(); i++) {
            if (id.equals(devices.getJSONObject(i).optString("id"))) {
                index = i;
            }
        }
        if (fields == null || fields.length() == 0) {
            if (index >= 0) {
                devices.remove(index);
            }
            return;
        }
        JSONObject device = index >= 0 ? devices.getJSONObject(index) : new JSONObject().put("id", id);
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String key = it.next();
            device.put(key, fields.get(key));
        }
        if (index < 0) {
            devices.put(device);
        }
    }

    private static void setAccount(Call call, JSONObject user) throws Failure, JSONException {
        String type = call.need("account_type");
        String number = call.need("account_number");
        JSONArray accounts = list(user, "accounts");
        int index = -1;
        int nextIndex = 0;
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            nextIndex = Math.max(nextIndex, account.optInt("index") + 1);
            if (type.equals(account.optString("type")) && number.equals(account.optString("number"))) {
                index = i;
            }
        }
        if (Boolean.TRUE.equals(call.bool("delete"))) {
            if (index < 0) {
                throw Failure.notFound("Account", type + " " + number);
            }
            accounts.remove(index);
        } else if (index < 0) {
            accounts.put(new JSONObject().put("index", nextIndex).put("type", type).put("number", number)
                    .put("description", number).put("enabled", true).put("signed", !"CREDITCARD".equals(type)));
        }
    }

    /**
     * Pays the request's shop with the user's account "account_type"/"account_number": the
     * "product" list [{"id", "count"}] of the shop's products, else "account_amount" (in
     * "account_currency", else the merchant's). With "id" the user's payment of that id is paid
     * instead of a new one. UserPaymentJsonParser: see {@link #paymentReply}.
     */
    static JSONObject payment(Call call) throws Failure, JSONException {
        JSONObject user = call.requireUser();
        JSONObject shop = call.shop();
        String type = call.need("account_type");
        String number = call.need("account_number");
        JSONObject account = null;
        JSONArray accounts = list(user, "accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject candidate = accounts.getJSONObject(i);
            if (type.equals(candidate.optString("type")) && number.equals(candidate.optString("number"))) {
                account = candidate;
            }
        }
        if (account == null) {
            throw Failure.notFound("Account", type + " " + number);
        }
        double amount = call.num("account_amount") != null ? call.num("account_amount") : 0;
        String currency = call.str("account_currency");
        JSONArray items = call.request.optJSONArray("product");
        JSONArray bought = null;
        if (items != null) {
            bought = priced(call, shop, items);
            amount = 0;
            for (int i = 0; i < bought.length(); i++) {
                amount += bought.getJSONObject(i).getDouble("amount") * bought.getJSONObject(i).getInt("count");
                currency = currency != null ? currency : bought.getJSONObject(i).optString("currency", null);
            }
        }
        if (currency == null) {
            JSONObject merchant = call.record("merchants", shop.optString("merchant"));
            currency = merchant != null ? merchant.optString("currency", "EUR") : "EUR";
        }
        // Only a payment priced in full is recorded: a refused one leaves no transaction behind.
        JSONObject transaction;
        if (call.str("id") != null) {
            transaction = userTransaction(call, user, call.str("id"));
        } else {
            transaction = add(call, "transactions", "tr-", new JSONObject().put("user", user.optString("id"))
                    .put("shop", shop.optString("id")).put("type", "payment"));
        }
        transaction.putOpt("products", bought);
        boolean verify = !account.optBoolean("signed", true);
        transaction.put("amount", amount).put("currency", currency).put("account_type", account.optString("type"))
                .put("account_number", account.optString("number")).put("verify", verify)
                .put("status", verify || "vending".equals(shop.optString("service_type")) ? "pending" : "accept");
        return paymentReply(call, transaction);
    }

    /**
     * The current status of the user's payment "id"; a query of a pending vending payment counts
     * towards its acceptance (see the class comment). UserPaymentJsonParser: see
     * {@link #paymentReply}.
     */
    static JSONObject query(Call call) throws Failure, JSONException {
        JSONObject transaction = userTransaction(call, call.requireUser(), call.need("id"));
        JSONObject shop = call.record("shops", transaction.optString("shop"));
        if ("pending".equals(transaction.optString("status")) && !transaction.optBoolean("verify")
                && shop != null && "vending".equals(shop.optString("service_type"))) {
            transaction.put("queries", transaction.optInt("queries") + 1);
            if (transaction.getInt("queries") >= VENDING_ACCEPT_QUERY) {
                transaction.put("status", "accept");
            }
        }
        return paymentReply(call, transaction);
    }

    /**
     * The transaction's "status", its "id", "payment": {"amount", "currency"}; a pending card
     * verification adds "pendings" and the page's "url" ("verify_url" of the server + "/" + id).
     */
    private static JSONObject paymentReply(Call call, JSONObject transaction) throws JSONException {
        JSONObject json = new JSONObject().put("status", transaction.optString("status"))
                .put("id", transaction.optString("id"))
                .put("payment", Views.copy(transaction, "amount", "currency"));
        if ("pending".equals(transaction.optString("status")) && transaction.optBoolean("verify")) {
            json.put("pendings", new JSONArray().put("creditcardverify")).put("url",
                    call.state.getJSONObject("server").optString("verify_url") + "/" + transaction.optString("id"));
        } else if ("reject".equals(transaction.optString("status"))) {
            json.put("description", "The payment was rejected");
        }
        return json;
    }

    /**
     * The user's transaction "id" at the request's shop (at any shop for the main shop).
     */
    private static JSONObject userTransaction(Call call, JSONObject user, String id) throws Failure {
        JSONObject transaction = call.need("transactions", id, "Transaction");
        if (!user.optString("id").equals(transaction.optString("user"))
                || !call.isMainShop() && !call.shop().optString("id").equals(transaction.optString("shop"))) {
            throw Failure.notFound("Transaction", id);
        }
        return transaction;
    }

    /**
     * QrCodeJsonParser "qr": the QR code "id" with the shop or asset it stands for; an unknown id
     * fails with {@link Failure#NOT_FOUND}.
     */
    static JSONObject qrInfo(Call call) throws Failure, JSONException {
        JSONObject qr = call.need("qrcodes", call.need("id"), "QR code");
        JSONObject json = Views.copy(qr, "id", "merchant", "object_type", "url_base", "url_params");
        JSONObject shop = call.record("shops", qr.optString("object"));
        JSONObject asset = call.record("assets", qr.optString("object"));
        if ("shop".equals(qr.optString("object_type")) && shop != null) {
            json.put("object", Views.shop(call, shop));
        } else if ("asset".equals(qr.optString("object_type")) && asset != null) {
            json.put("object", AssetCommands.assetJson(asset));
        }
        return new JSONObject().put("qr", json);
    }

    /**
     * OrderJsonParser "order": creates an order of the user at the request's shop from "order"
     * {"status" (default "new"), "amount", "currency", "products": [{"id", "count"}]} and the
     * paying "account_type"/"account_number", or with "order"."id" updates the user's order by
     * what is given. With products the amount is their price.
     */
    static JSONObject setOrder(Call call) throws Failure, JSONException {
        JSONObject user = call.requireUser();
        JSONObject fields = call.request.optJSONObject("order");
        if (fields == null) {
            throw Failure.badRequest("Missing parameter order");
        }
        JSONObject order;
        String id = fields.isNull("id") ? null : fields.optString("id", null);
        if (id != null) {
            order = call.need("orders", id, "Order");
            if (!user.optString("id").equals(order.optString("user"))) {
                throw Failure.notFound("Order", id);
            }
        } else {
            order = add(call, "orders", "order-", new JSONObject().put("user", user.optString("id"))
                    .put("shop", call.shop().optString("id")).put("status", "new"));
        }
        for (String key : new String[]{"status", "amount", "currency"}) {
            if (!fields.isNull(key) && fields.has(key)) {
                order.put(key, fields.get(key));
            }
        }
        JSONArray items = fields.optJSONArray("products");
        if (items != null) {
            JSONArray bought = priced(call, call.record("shops", order.optString("shop")), items);
            double amount = 0;
            for (int i = 0; i < bought.length(); i++) {
                amount += bought.getJSONObject(i).getDouble("amount") * bought.getJSONObject(i).getInt("count");
                order.put("currency", bought.getJSONObject(i).optString("currency"));
            }
            order.put("products", bought).put("amount", amount);
        }
        if (call.str("account_type") != null) {
            order.put("account_type", call.str("account_type")).put("account_number", call.str("account_number"));
        }
        return new JSONObject().put("order", Views.order(call, order));
    }

    /**
     * Records a lost-password request ("lost_passwords") for the user of the e-mail
     * "consumer_str_email" (or login); an unknown one fails with {@link Failure#NOT_FOUND}.
     */
    static JSONObject lostPassword(Call call) throws Failure, JSONException {
        String email = call.need("consumer_str_email");
        for (JSONObject user : call.all("users")) {
            if (email.equalsIgnoreCase(user.optString("email")) || email.equalsIgnoreCase(user.optString("login"))) {
                add(call, "lost_passwords", "lost-", new JSONObject().put("user", user.optString("id"))
                        .put("email", email));
                return new JSONObject();
            }
        }
        throw Failure.notFound("User", email);
    }

    /**
     * PushesListJsonParser: the user's "notifications", newest first, paged, with
     * "total_count" and "unread_count".
     */
    static JSONObject notifications(Call call) throws Failure, JSONException {
        String userId = call.requireUser().optString("id");
        List<JSONObject> pushes = new ArrayList<JSONObject>();
        int unread = 0;
        for (JSONObject push : call.all("notifications")) {
            if (userId.equals(push.optString("user"))) {
                pushes.add(push);
                unread += push.optBoolean("read") ? 0 : 1;
            }
        }
        Collections.sort(pushes, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("timestamp"), a.optLong("timestamp"));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject push : call.page(pushes)) {
            list.put(Views.push(call, push));
        }
        return new JSONObject().put("notifications", list).put("total_count", pushes.size())
                .put("unread_count", unread);
    }

    /**
     * Bought items [{"id", "count"}] with the price ("amount", "currency") of the shop's products
     * and, for products with a validity time, their validity from now.
     */
    private static JSONArray priced(Call call, JSONObject shop, JSONArray items) throws Failure, JSONException {
        JSONArray bought = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < items.length(); i++) {
            String id = items.getJSONObject(i).optString("id");
            JSONObject product = shop != null ? Views.find(shop.optJSONArray("products"), id) : null;
            if (product == null) {
                throw Failure.notFound("Product", id);
            }
            long validity = product.optLong("validity_time");
            bought.put(new JSONObject().put("id", id).put("count", items.getJSONObject(i).optInt("count", 1))
                    .put("amount", product.optDouble("amount")).put("currency", product.optString("currency"))
                    .put("valid", true).put("valid_from", validity > 0 ? now : 0)
                    .put("valid_to", validity > 0 ? now + validity : 0));
        }
        return bought;
    }

    /**
     * Adds a record with a new id (prefix + number) and the time to a collection of the state.
     */
    private static JSONObject add(Call call, String collection, String prefix, JSONObject record) throws JSONException {
        JSONArray records = list(call.state, collection);
        record.put("id", prefix + (1001 + records.length())).put("timestamp", System.currentTimeMillis());
        records.put(record);
        return record;
    }

    /**
     * The array under the key, made when missing.
     */
    private static JSONArray list(JSONObject record, String key) throws JSONException {
        if (record.optJSONArray(key) == null) {
            record.put(key, new JSONArray());
        }
        return record.getJSONArray(key);
    }
}
