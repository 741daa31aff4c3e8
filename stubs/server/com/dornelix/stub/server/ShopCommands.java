/*
 * Part of the stand-in for the platform's API server (see ApiServer): shop search, products,
 * transactions, stamps and marks.
 */
package com.dornelix.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * shopfind, shopgetproducts, shoptransaction, statusset, shopstamp, shopgetrate.
 * <p>
 * The main shop stands for the whole service: its transactions are all of the user's.
 */
final class ShopCommands {

    /**
     * Shop types that are a merchant's service identities, not places; searches leave them out.
     */
    private static final List<String> SERVICE_TYPES = Arrays.asList("login", "registration", "lostpassword");
    private static final List<String> STATUSES = Arrays.asList("accept", "reject", "pending");

    private ShopCommands() {
    }

    static void register(Map<String, ApiServer.Command> commands) {
        commands.put("shopfind", ShopCommands::shopFind);
        commands.put("shopgetproducts", ShopCommands::shopProducts);
        commands.put("shoptransaction", ShopCommands::shopTransactions);
        commands.put("statusset", ShopCommands::statusSet);
        commands.put("shopstamp", ShopCommands::shopStamp);
        commands.put("shopgetrate", ShopCommands::shopRate);
    }

    /**
     * ShopFindJsonParser "shops": the shop "shopid"; or the shop of the QR code "qrid" (a shop's
     * own id works as its QR id too); or a search by the ShopFilter keys.
     */
    static JSONObject shopFind(Call call) throws Failure, JSONException {
        List<JSONObject> shops = new ArrayList<JSONObject>();
        String shopId = call.str("shopid");
        String qrId = call.str("qrid");
        if (shopId != null || qrId != null) {
            if (qrId != null) {
                JSONObject qr = call.record("qrcodes", qrId);
                shopId = qr != null && "shop".equals(qr.optString("object_type")) ? qr.optString("object") : qrId;
            }
            JSONObject shop = call.record("shops", shopId);
            if (shop != null) {
                shops.add(shop);
            }
        } else {
            shops = search(call);
        }
        JSONArray list = new JSONArray();
        for (JSONObject shop : shops) {
            list.put(Views.shop(call, shop));
        }
        return new JSONObject().put("shops", list);
    }

    /**
     * Shops matching the ShopFilter keys of the request: "service_type", "radius" (metres around
     * "html_latitude"/"html_longitude", when the request has a location) and
     * "query_all_merchants" (else only the merchants of the app); nearest first.
     */
    private static List<JSONObject> search(final Call call) throws Failure {
        final Double latitude = call.num("html_latitude");
        final Double longitude = call.num("html_longitude");
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject shop : call.all("shops")) {
            if (!SERVICE_TYPES.contains(shop.optString("type")) && matches(call, shop)
                    && (Boolean.TRUE.equals(call.bool("query_all_merchants"))
                    || Call.contains(call.app().optJSONArray("merchants"), shop.optString("merchant")))) {
                result.add(shop);
            }
        }
        if (latitude != null && longitude != null) {
            Collections.sort(result, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
                }
            });
        }
        return result;
    }

    /**
     * Whether a shop has the "service_type" and lies within the "radius" of the request.
     */
    private static boolean matches(Call call, JSONObject shop) throws Failure {
        String serviceType = call.str("service_type");
        if (serviceType != null && !serviceType.equals(shop.optString("service_type"))) {
            return false;
        }
        Double radius = call.num("radius");
        Double latitude = call.num("html_latitude");
        Double longitude = call.num("html_longitude");
        return radius == null || latitude == null || longitude == null || distance(shop, latitude, longitude) <= radius;
    }

    private static double distance(JSONObject shop, double latitude, double longitude) {
        return Call.distance(latitude, longitude, shop.optDouble("latitude"), shop.optDouble("longitude"));
    }

    /**
     * ShopProductsJsonParser "products": the products of the request's shop, paged.
     */
    static JSONObject shopProducts(Call call) throws Failure, JSONException {
        JSONArray records = call.shop().optJSONArray("products");
        List<JSONObject> products = new ArrayList<JSONObject>();
        for (int i = 0; records != null && i < records.length(); i++) {
            products.add(records.getJSONObject(i));
        }
        JSONArray list = new JSONArray();
        for (JSONObject product : call.page(products)) {
            list.put(Views.product(call, product));
        }
        return new JSONObject().put("products", list);
    }

    /**
     * The logged-in user's transactions at the request's shop (at any shop for the main shop),
     * see {@link #transactions}.
     */
    static JSONObject shopTransactions(Call call) throws Failure, JSONException {
        return transactions(call, call.isMainShop() ? null : call.shop().optString("id"));
    }

    /**
     * TransactionsJsonParser: the logged-in user's transactions at the shop shopId (at any shop
     * for null) whose shops have the "service_type" and lie within the "radius"; with
     * "query_valid" only those with a product still valid; newest first, paged.
     */
    static JSONObject transactions(Call call, String shopId) throws Failure, JSONException {
        JSONObject user = call.requireUser();
        boolean onlyValid = Boolean.TRUE.equals(call.bool("query_valid"));
        long now = System.currentTimeMillis();
        List<JSONObject> transactions = new ArrayList<JSONObject>();
        for (JSONObject transaction : call.all("transactions")) {
            JSONObject shop = call.record("shops", transaction.optString("shop"));
            if (user.optString("id").equals(transaction.optString("user")) && shop != null
                    && (shopId == null || shopId.equals(shop.optString("id")))
                    && matches(call, shop)
                    && (!onlyValid || hasValidProduct(transaction, now))) {
                transactions.add(transaction);
            }
        }
        Collections.sort(transactions, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("timestamp"), a.optLong("timestamp"));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject transaction : call.page(transactions)) {
            list.put(Views.transaction(call, transaction));
        }
        return new JSONObject().put("timestamp", now).put("transactions", list);
    }

    private static boolean hasValidProduct(JSONObject transaction, long now) {
        JSONArray products = transaction.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            if (Views.isValid(products.optJSONObject(i), now)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the "status" (accept|reject|pending) of the logged-in user's transaction "id"; the
     * answer's status is the transaction's new status.
     */
    static JSONObject statusSet(Call call) throws Failure, JSONException {
        JSONObject user = call.requireUser();
        JSONObject transaction = shopTransaction(call);
        if (!user.optString("id").equals(transaction.optString("user"))) {
            throw Failure.notFound("Transaction", transaction.optString("id"));
        }
        String status = call.need("status");
        if (!STATUSES.contains(status)) {
            throw Failure.badRequest("Unknown status " + status);
        }
        transaction.put("status", status);
        return new JSONObject().put("status", status).put("id", transaction.optString("id"));
    }

    /**
     * TransactionJsonParser "transaction" as it was stamped (its products still valid): stamps
     * (uses up) the valid products of the transaction "id"; status "reject" when nothing was left
     * to stamp.
     */
    static JSONObject shopStamp(Call call) throws Failure, JSONException {
        call.requireUser();
        JSONObject transaction = shopTransaction(call);
        JSONObject view = Views.transaction(call, transaction);
        long now = System.currentTimeMillis();
        JSONArray products = transaction.optJSONArray("products");
        int stamped = 0;
        for (int i = 0; products != null && i < products.length(); i++) {
            if (Views.isValid(products.getJSONObject(i), now)) {
                products.getJSONObject(i).put("valid", false);
                stamped++;
            }
        }
        JSONObject json = new JSONObject();
        if (stamped > 0) {
            JSONArray messages = transaction.optJSONArray("messages");
            if (messages == null) {
                messages = new JSONArray();
                transaction.put("messages", messages);
            }
            messages.put(new JSONObject().put("from", call.text(call.shop().opt("name")))
                    .put("text", "Stamped").put("timestamp", now));
        } else {
            json.put("status", "reject").put("description", "Nothing valid to stamp");
        }
        return json.put("id", transaction.optString("id")).put("transaction", view);
    }

    /**
     * The transaction "id" at the request's shop (at any shop for the main shop).
     */
    private static JSONObject shopTransaction(Call call) throws Failure {
        String id = call.need("id");
        JSONObject transaction = call.need("transactions", id, "Transaction");
        if (!call.isMainShop() && !call.shop().optString("id").equals(transaction.optString("shop"))) {
            throw Failure.notFound("Transaction", id);
        }
        return transaction;
    }

    /**
     * UserCommentsListJsonParser "comments": the marks and comments given to the request's
     * shop, newest first, paged.
     */
    static JSONObject shopRate(Call call) throws Failure, JSONException {
        String shopId = call.shop().optString("id");
        List<JSONObject> comments = new ArrayList<JSONObject>();
        for (JSONObject comment : call.all("comments")) {
            if (shopId.equals(comment.optString("object"))) {
                comments.add(comment);
            }
        }
        Collections.sort(comments, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("timestamp"), a.optLong("timestamp"));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject comment : call.page(comments)) {
            list.put(Views.copy(comment, "object", "object_type", "mark", "text", "timestamp"));
        }
        return new JSONObject().put("comments", list);
    }
}
