package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Device;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.MerchantSimple;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import static com.dornelix.sdk.api.web.protocol.json.BaseJsonResponseParser.optString;

/**
 * Parse steps that several parsers share. Merchant keys: "id", "str_name", "str_businessid",
 * "str_currency", "str_logo", "str_support_email", "str_support_telephone", "login_shop",
 * "registration_shop", "lostpassword_shop" (each {"id", "password"}), "list_accounts" [account
 * types]. Device keys, under the device id: "app", "token", "type", "name", "notify",
 * "manufacturer", "model", "os_version".
 */
public final class ParseHelper {

    private ParseHelper() {
    }

    /**
     * Fills the merchant's short information from its JSON object.
     */
    public static void parseSimpleMerchant(JSONObject json, MerchantSimple res) {
        res.setId(optString(json, "id"));
        res.setName(optString(json, "str_name"));
        res.setBusinessId(optString(json, "str_businessid"));
        res.setCurrency(optString(json, "str_currency"));
        res.setLogoUrl(optString(json, "str_logo"));
        res.setSupportEmail(optString(json, "str_support_email"));
        res.setSupportPhone(optString(json, "str_support_telephone"));
        res.setLoginShopIdentity(parseIdentity(json.optJSONObject("login_shop")));
        res.setRegistrationShopIdentity(parseIdentity(json.optJSONObject("registration_shop")));
        res.setLostPasswordShopIdentity(parseIdentity(json.optJSONObject("lostpassword_shop")));
        ArrayList<String> accounts = ServerInfoJsonParser.toStringList(json.optJSONArray("list_accounts"));
        if (accounts != null) {
            res.setSupportedAccounts(accounts.toArray(new String[accounts.size()]));
        }
    }

    /**
     * An identity from {"id", "password"}, or null for a null object.
     */
    public static Identity parseIdentity(JSONObject json) {
        return json == null ? null : new Identity(json.optString("id", ""), optString(json, "password"));
    }

    /**
     * Adds each device of a "dict_devices" object (keyed by device id) to the holder.
     */
    public static void parseDevices(JSONObject json, Device.DevicesHolder holder) {
        if (json == null) {
            return;
        }
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject deviceJson = json.optJSONObject(id);
            if (deviceJson != null) {
                Device device = new Device();
                device.setId(id);
                device.setApp(optString(deviceJson, "app"));
                device.setToken(optString(deviceJson, "token"));
                device.setPlatform(optString(deviceJson, "type"));
                device.setName(optString(deviceJson, "name"));
                device.setNotifyType(deviceJson.optString("notify", Device.DEFAULT_NOTIFY_TYPE));
                device.setManufacturer(optString(deviceJson, "manufacturer"));
                device.setModel(optString(deviceJson, "model"));
                device.setOsVersion(optString(deviceJson, "os_version"));
                holder.addDevice(device);
            }
        }
    }

    /**
     * A JSON object as a map whose values are maps, lists, strings, numbers, booleans or null; null
     * for a null object.
     */
    public static HashMap<String, Object> toMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    /**
     * A JSON array as a list, with values as {@link #toMap} gives them.
     */
    private static ArrayList<Object> toList(JSONArray json) {
        ArrayList<Object> list = new ArrayList<>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(toValue(json.opt(i)));
        }
        return list;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
