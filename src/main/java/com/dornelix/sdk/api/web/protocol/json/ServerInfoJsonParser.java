/*
 * Maps the server's configuration reply onto one ServerInfo. Scalar settings are copied directly
 * and each country object becomes a ServerInfo.Country. The string arrays go through toStringList,
 * and card-terminal details are attached only when their object is present. toStringList is
 * package-visible and is reused by the access-list and extensions parsers.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.ServerInfo;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads "version", "countries": [{"name", "name_translated", "locale", "iso", "phone_prefix",
 * "timezone"}], "timezones": [str], "languages": [str], "verify_url", "consumer_url", "assets_url",
 * "service_fee", "tou_version", "oauth_authorize_url", "oauth_token_url", optional "creditcall":
 * {"url", "terminal_id", "transaction_key"}.
 */
public class ServerInfoJsonParser extends BaseJsonResponseParser<ServerInfo> {

    @Override
    protected ServerInfo parseJson(Message<?> requestMessage, JSONObject json) {
        ServerInfo res = new ServerInfo();
        res.setVersion(json.optInt("version"));

        JSONArray countries = json.optJSONArray("countries");
        // Countries are set only when the array exists. Entries that are not objects are skipped.
        if (countries != null) {
            List<ServerInfo.Country> list = new ArrayList<>(countries.length());
            for (int i = 0; i < countries.length(); i++) {
                JSONObject item = countries.optJSONObject(i);
                if (item != null) {
                    ServerInfo.Country country = new ServerInfo.Country();
                    country.setName(optString(item, "name"));
                    country.setNameTranslated(optString(item, "name_translated"));
                    country.setLocale(optString(item, "locale"));
                    country.setIso(optString(item, "iso"));
                    country.setPhonePrefix(optString(item, "phone_prefix"));
                    country.setTimeZone(optString(item, "timezone"));
                    list.add(country);
                }
            }
            res.setCountries(list);
        }
        // These stay null when their arrays are absent, because toStringList returns null in that
        // case.
        res.setTimeZones(toStringList(json.optJSONArray("timezones")));
        res.setLanguages(toStringList(json.optJSONArray("languages")));
        res.setVerifyUrl(optString(json, "verify_url"));
        res.setConsumerUrl(optString(json, "consumer_url"));
        res.setAssetsUrl(optString(json, "assets_url"));
        // Numeric fields fall back to 0 when missing: service_fee through the explicit default,
        // version and tou_version through optInt.
        res.setServiceFee(json.optDouble("service_fee", 0));
        res.setTouVersion(json.optInt("tou_version"));
        res.setOAuthAuthorizeUrl(optString(json, "oauth_authorize_url"));
        res.setOAuthTokenUrl(optString(json, "oauth_token_url"));

        JSONObject creditCall = json.optJSONObject("creditcall");
        if (creditCall != null) {
            // The three values are passed to the constructor in url, terminal id, transaction key
            // order.
            res.setCreditCallInfo(new ServerInfo.CreditCallInfo(optString(creditCall, "url"),
                    optString(creditCall, "terminal_id"), optString(creditCall, "transaction_key")));
        }
        return res;
    }

    /**
     * The strings of a JSON array, or null for no array.
     */
    static ArrayList<String> toStringList(JSONArray array) {
        // Null, not an empty list, signals a missing array, so callers that need a list must
        // substitute their own empty one.
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Elements go through optString, so non-string entries are kept as text rather than
            // skipped, and the result keeps the array's length and order.
            list.add(array.optString(i));
        }
        return list;
    }
}
