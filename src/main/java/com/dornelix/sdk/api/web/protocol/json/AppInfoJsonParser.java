package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.AppInfo;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "shop_identity": {"id", "password"} (the app's main shop) and "oauth_identity": {"id",
 * "password"} (OAuth client id and secret).
 */
public class AppInfoJsonParser extends BaseJsonResponseParser<AppInfo> {

    @Override
    protected AppInfo parseJson(Message<?> requestMessage, JSONObject json) {
        AppInfo res = new AppInfo();
        res.setShopIdentity(ParseHelper.parseIdentity(json.optJSONObject("shop_identity")));
        res.setOauthIdentity(ParseHelper.parseIdentity(json.optJSONObject("oauth_identity")));
        return res;
    }
}
