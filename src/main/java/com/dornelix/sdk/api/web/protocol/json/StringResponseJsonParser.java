/*
 * Returns the reply's single string field as the whole parse result, read with the inherited
 * optString helper.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "value" (a string); null without it.
 */
public class StringResponseJsonParser extends BaseJsonResponseParser<String> {

    @Override
    protected String parseJson(Message<?> requestMessage, JSONObject json) {
        return optString(json, "value");
    }
}
