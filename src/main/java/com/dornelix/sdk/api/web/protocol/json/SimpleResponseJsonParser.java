/*
 * Parser for replies with no payload: the JSON body is ignored and the result is always null.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

public class SimpleResponseJsonParser extends BaseJsonResponseParser<Void> {

    @Override
    public Void parseJson(Message<?> requestMessage, JSONObject json) {
        return null;
    }
}
