/*
 * Turns a reply's "messages" array into a ChatMessages result and attaches the ChatMessageFilter
 * the request was built with. BaseJsonResponseParser.parse calls parseJson first, then reads the
 * common reply fields around the value returned here.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.ChatMessage;
import com.dornelix.sdk.api.model.entity.ChatMessages;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.ChatMessageFilter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "messages": [{"order_id", "sender", "text", "timestamp" (ms)}]; the filter is the one the
 * request was built with.
 */
public class UserMessagesJsonParser extends BaseJsonResponseParser<ChatMessages> {

    @Override
    protected ChatMessages parseJson(Message<?> requestMessage, JSONObject json) {
        ArrayList<ChatMessage> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("messages");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects come back null and are skipped. A missing
                // array gives an empty list, not null.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    ChatMessage message = new ChatMessage();
                    message.setOrderId(optString(item, "order_id"));
                    message.setSender(optString(item, "sender"));
                    message.setText(optString(item, "text"));
                    // A missing or non-numeric timestamp becomes 0.
                    message.setTimeStamp(item.optLong("timestamp"));
                    list.add(message);
                }
            }
        }
        ChatMessages res = new ChatMessages();
        res.setList(list);
        // ChatMessageFilter.applyTo stores itself under the null key. With no request message, or
        // with any other value there, the filter stays unset.
        Object filter = requestMessage != null ? requestMessage.getParameter(null) : null;
        if (filter instanceof ChatMessageFilter) {
            res.setFilter((ChatMessageFilter) filter);
        }
        return res;
    }
}
