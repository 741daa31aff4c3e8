/*
 * Part of the stand-in for the platform's API server (see ApiServer): one request with the
 * server state it works on.
 */
package com.dornelix.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One request: its parameters, its app, shop and logged-in user, and the records of the state.
 * Empty parameters count as absent (the client sends "" for a null value).
 */
class Call {

    final JSONObject request;
    final JSONObject state;
    private JSONObject mApp;
    private JSONObject mShop;
    private JSONObject mUser;

    Call(JSONObject state, JSONObject request) {
        this.state = state;
        this.request = request;
    }

    // Identities
    // ---------------------------------------------------------------------------------------------

    /**
     * The app named by "identity_client" ("appId;android;version").
     */
    JSONObject app() throws Failure {
        if (mApp == null) {
            String appId = request.optString("identity_client").split(";")[0];
            mApp = record("apps", appId);
            if (mApp == null) {
                throw new Failure(Failure.UNKNOWN_APP, "Unknown app " + appId);
            }
        }
        return mApp;
    }

    /**
     * The password of the request's shop: "" for shop "none" (or no shop) and for a merchant id,
     * which the old merchant API sends as its shop.
     */
    String shopPassword() throws Failure {
        String id = str("shop");
        return id == null || "none".equals(id) || record("merchants", id) != null ? "" : shop().optString("password", "");
    }

    /**
     * The request's shop.
     */
    JSONObject shop() throws Failure {
        if (mShop == null) {
            String id = str("shop");
            mShop = id != null ? record("shops", id) : null;
            if (mShop == null) {
                throw new Failure(Failure.UNKNOWN_SHOP, "Unknown shop " + id);
            }
        }
        return mShop;
    }

    boolean isMainShop() throws Failure {
        return shop().optString("id").equals(app().optString("main_shop"));
    }

    /**
     * Checks "login_identity" (user id or login) and "login_password" (the user's password or
     * one of the last one-time passwords handed out, "otps") when the request carries them.
     */
    void login() throws Failure {
        String login = str("login_identity");
        if (login == null) {
            return;
        }
        String password = request.optString("login_password", "");
        for (JSONObject user : all("users")) {
            if (login.equals(user.optString("id")) || login.equalsIgnoreCase(user.optString("login"))) {
                if (!password.isEmpty() && (password.equals(user.optString("password"))
                        || contains(user.optJSONArray("otps"), password))) {
                    mUser = user;
                    return;
                }
                break;
            }
        }
        throw new Failure(Failure.LOGIN_FAILED, "Login failed");
    }

    /**
     * The logged-in user or null.
     */
    JSONObject user() {
        return mUser;
    }

    JSONObject requireUser() throws Failure {
        if (mUser == null) {
            throw new Failure(Failure.LOGIN_FAILED, "Login required");
        }
        return mUser;
    }

    // Parameters
    // ---------------------------------------------------------------------------------------------

    String str(String key) {
        String value = request.isNull(key) ? null : request.optString(key, null);
        return value == null || value.isEmpty() ? null : value;
    }

    String need(String key) throws Failure {
        String value = str(key);
        if (value == null) {
            throw Failure.badRequest("Missing parameter " + key);
        }
        return value;
    }

    Double num(String key) throws Failure {
        String value = str(key);
        try {
            return value == null ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw Failure.badRequest("Not a number: " + key);
        }
    }

    Long lng(String key) throws Failure {
        Double value = num(key);
        return value == null ? null : value.longValue();
    }

    Boolean bool(String key) {
        String value = str(key);
        return value == null ? null : "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * A list parameter: a JSON array, or one value.
     */
    List<String> strings(String key) {
        List<String> result = new ArrayList<String>();
        JSONArray array = request.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.add(array.optString(i));
            }
        } else if (str(key) != null) {
            result.add(str(key));
        }
        return result;
    }

    /**
     * The language for texts: "query_language", else "language", else "en".
     */
    String language() {
        String language = str("query_language");
        if (language == null) {
            language = str("language");
        }
        return language != null ? language : "en";
    }

    /**
     * A text of the data file: a string, or an object of texts by language.
     */
    String text(Object value) {
        if (value instanceof JSONObject) {
            JSONObject texts = (JSONObject) value;
            return texts.has(language()) ? texts.optString(language())
                    : texts.optString("en", texts.length() > 0 ? texts.optString(texts.keys().next()) : null);
        }
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    // Records
    // ---------------------------------------------------------------------------------------------

    List<JSONObject> all(String collection) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray array = state.optJSONArray(collection);
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optJSONObject(i));
        }
        return result;
    }

    JSONObject record(String collection, String id) {
        for (JSONObject record : all(collection)) {
            if (record.optString("id").equals(id)) {
                return record;
            }
        }
        return null;
    }

    JSONObject need(String collection, String id, String what) throws Failure {
        JSONObject record = id != null ? record(collection, id) : null;
        if (record == null) {
            throw Failure.notFound(what, id);
        }
        return record;
    }

    /**
     * The part of a list that "query_skip" and "query_count" ask for.
     */
    <T> List<T> page(List<T> list) throws Failure {
        Long skip = lng("query_skip");
        Long count = lng("query_count");
        int from = (int) Math.min(list.size(), skip != null ? Math.max(0, skip) : 0);
        int to = count != null && count >= 0 ? (int) Math.min(list.size(), from + count) : list.size();
        return new ArrayList<T>(list.subList(from, to));
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Distance in metres between two points (haversine).
     */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
