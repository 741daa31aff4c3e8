/*
 * Builds a Merchant from a response. ParseHelper.parseSimpleMerchant copies the fields of the
 * nested "merchant" object, then a top-level "id" is applied. The result is never null, even when
 * both are absent.
 */
package com.dornelix.sdk.api.web.protocol.json.merchant;

import com.dornelix.sdk.api.model.entity.merchant.Merchant;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.protocol.json.BaseJsonResponseParser;
import com.dornelix.sdk.api.web.protocol.json.ParseHelper;

import org.json.JSONObject;

public class MerchantJsonParserOld extends BaseJsonResponseParser<Merchant> {

    @Override
    public Merchant parseJson(Message<?> requestMessage, JSONObject json) {
        Merchant res = new Merchant();
        JSONObject merchantJson = json.optJSONObject("merchant");
        if (merchantJson != null) {
            parseMerchant(merchantJson, res);
        }

        // Applied after the nested fields, so a top-level id replaces any id the nested parsing
        // set.
        if (json.has("id")) {
            res.setId(json.optString("id"));
        }
        return res;
    }

    /**
     * Fills the caller's Merchant in place and returns nothing.
     */
    public static void parseMerchant(JSONObject json, Merchant res) {
        ParseHelper.parseSimpleMerchant(json, res);
    }
}
