/*
 * Maps the consumer object of a reply onto a User. Profile fields come first, then each account
 * object through parseAccount, then the devices through ParseHelper.parseDevices, and last the
 * accepted terms-of-use version for each application id.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads "consumer": {"login", "firstname", "lastname", "email", "active" (default true),
 * "accounts": [{"index", "type", "number", "description", "has_left", "left", "limit", "title",
 * "signed", "enabled", "logo"}], "devices": {id: device, see {@link ParseHelper}},
 * "tou_versions": {app id: accepted version}}; null without it.
 */
public class UserJsonParser extends BaseJsonResponseParser<User> {

    @Override
    protected User parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject userJson = json.optJSONObject("consumer");
        if (userJson == null) {
            // Without a consumer object the result is null, so callers have to check it before
            // use.
            return null;
        }
        User user = new User();
        user.setLogin(optString(userJson, "login"));
        user.setFirstName(optString(userJson, "firstname"));
        user.setLastName(optString(userJson, "lastname"));
        user.setEmail(optString(userJson, "email"));
        // active defaults to true when the field is missing.
        user.setActive(userJson.optBoolean("active", true));

        JSONArray accounts = userJson.optJSONArray("accounts");
        // The accounts list is set only when the array exists, and non-object entries are skipped.
        if (accounts != null) {
            ArrayList<UserAccount> list = new ArrayList<>(accounts.length());
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject item = accounts.optJSONObject(i);
                if (item != null) {
                    list.add(parseAccount(item));
                }
            }
            user.setAccountsList(list);
        }

        // The devices object is handed over together with the user, and it is null when the reply
        // has none.
        ParseHelper.parseDevices(userJson.optJSONObject("devices"), user);

        JSONObject touVersions = userJson.optJSONObject("tou_versions");
        if (touVersions != null) {
            for (Iterator<String> it = touVersions.keys(); it.hasNext(); ) {
                String appId = it.next();
                // Every key is an application id, and a value that is not a number is stored as 0
                // by optInt.
                user.setTouVersion(appId, touVersions.optInt(appId));
            }
        }
        return user;
    }

    private static UserAccount parseAccount(JSONObject json) {
        // Type and number go to the constructor, and the other fields are set after it.
        UserAccount account = new UserAccount(optString(json, "type"), optString(json, "number"));
        account.setIndex(json.optInt("index"));
        account.setDescription(optString(json, "description"));
        // has_left first: setLeft is ignored on an account without a balance.
        account.setHasLeft(json.optBoolean("has_left"));
        account.setLeft(json.optDouble("left", 0));
        account.setLimit(json.optDouble("limit", 0));
        account.setTitle(optString(json, "title"));
        // signed and enabled default to true, has_left defaults to false, and missing numbers
        // become 0.
        account.setIsSigned(json.optBoolean("signed", true));
        account.setEnabled(json.optBoolean("enabled", true));
        account.setLogoUrl(optString(json, "logo"));
        return account;
    }
}
