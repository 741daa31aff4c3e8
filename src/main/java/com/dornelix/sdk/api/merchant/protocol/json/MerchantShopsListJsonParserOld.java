package com.dornelix.sdk.api.merchant.protocol.json;

import com.dornelix.sdk.api.model.entity.SimpleListItem;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.protocol.json.BaseJsonResponseParser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "shops": [{"id", "str_name"}], the same reply as {@link MerchantShopsListJsonParser}, as
 * id and name only; the list is empty without it.
 */
public class MerchantShopsListJsonParserOld extends BaseJsonResponseParser<ArrayList<SimpleListItem>> {

    @Override
    protected ArrayList<SimpleListItem> parseJson(Message<?> requestMessage, JSONObject json) {
        return MerchantsListJsonParser.parseItems(json.optJSONArray("shops"));
    }
}
