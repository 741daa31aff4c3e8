/*
 * Part of the stand-in for the platform's API server (see ApiServer): server, app and shop
 * information and the terms of use.
 */
package com.dornelix.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * serverinfo, appinfo, shopinfo, servergettou.
 */
final class InfoCommands {

    private InfoCommands() {
    }

    static void register(Map<String, ApiServer.Command> commands) {
        commands.put("serverinfo", InfoCommands::serverInfo);
        commands.put("appinfo", InfoCommands::appInfo);
        commands.put("shopinfo", InfoCommands::shopInfo);
        commands.put("servergettou", InfoCommands::termsOfUse);
    }

    /**
     * ServerInfoJsonParser: the server record, country names in the request's language.
     */
    static JSONObject serverInfo(Call call) throws JSONException {
        JSONObject server = call.state.getJSONObject("server");
        JSONObject json = Views.copy(server, "version", "timezones", "languages", "verify_url", "consumer_url",
                "assets_url", "service_fee", "tou_version", "oauth_authorize_url", "oauth_token_url");
        JSONArray countries = new JSONArray();
        JSONArray records = server.optJSONArray("countries");
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject country = Views.copy(records.getJSONObject(i), "name", "locale", "iso", "phone_prefix",
                    "timezone");
            country.put("name_translated", call.text(records.getJSONObject(i).opt("name_translated")));
            countries.put(country);
        }
        return json.put("countries", countries);
    }

    /**
     * AppInfoJsonParser: the app's main shop identity and its OAuth client identity.
     */
    static JSONObject appInfo(Call call) throws Failure, JSONException {
        JSONObject app = call.app();
        JSONObject shop = call.record("shops", app.optString("main_shop"));
        JSONObject json = new JSONObject();
        if (shop != null) {
            json.put("shop_identity", new JSONObject().put("id", shop.optString("id"))
                    .put("password", shop.optString("password")));
        }
        return json.put("oauth_identity", new JSONObject().put("id", app.optString("oauth_id"))
                .put("password", app.optString("oauth_secret")));
    }

    /**
     * ShopInfoJsonParser: the request's shop, its merchant and the server time.
     */
    static JSONObject shopInfo(Call call) throws Failure, JSONException {
        JSONObject shop = call.shop();
        JSONObject json = new JSONObject();
        json.put("timestamp", System.currentTimeMillis());
        json.put("shop", Views.shop(call, shop));
        json.putOpt("merchant", Views.merchant(call, shop.optString("merchant")));
        return json;
    }

    /**
     * ServerFileJsonParser: the terms of use in the request's language, Base64.
     */
    static JSONObject termsOfUse(Call call) throws JSONException {
        JSONObject server = call.state.getJSONObject("server");
        String text = call.text(server.opt("tou_text"));
        JSONObject file = new JSONObject();
        file.put("mime", server.optString("tou_mime", "text/plain"));
        file.put("data", Base64.getEncoder().encodeToString(
                (text != null ? text : "").getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().put("file", file);
    }
}
