package com.dornelix.sdk.api.web.protocol.json.merchant;

import com.dornelix.sdk.api.model.entity.merchant.Merchant;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.protocol.json.ParseHelper;

import org.json.JSONObject;

/**
 * Reads what {@link MerchantJsonParserOld} reads ("merchant": {merchant keys of
 * {@link ParseHelper}}, top-level "id") plus the merchant's "dict_devices": {device id: {device}}.
 */
public class MerchantJsonParser extends MerchantJsonParserOld {

    @Override
    public Merchant parseJson(Message<?> requestMessage, JSONObject json) {
        Merchant res = super.parseJson(requestMessage, json);
        JSONObject merchantJson = json.optJSONObject("merchant");
        if (merchantJson != null) {
            ParseHelper.parseDevices(merchantJson.optJSONObject("dict_devices"), res);
        }
        return res;
    }
}
