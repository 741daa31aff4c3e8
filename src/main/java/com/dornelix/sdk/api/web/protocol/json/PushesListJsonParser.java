/*
 * Reads the reply's "notifications" array into a PushesList with its total and unread counts.
 * parsePush reads each notification's type first and picks the entity by it, then sets the message
 * and timestamp that each push gets.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.PushesList;
import com.dornelix.sdk.api.model.push.Push;
import com.dornelix.sdk.api.model.push.entity.OrderChatMessagePushEntity;
import com.dornelix.sdk.api.model.push.entity.OrderStatusChangedPushEntity;
import com.dornelix.sdk.api.model.push.entity.TransactionPushEntity;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads "notifications": [push, see {@link #parsePush}], "total_count" (default: the list size) and
 * "unread_count"; the list is empty without it.
 */
public class PushesListJsonParser extends BaseJsonResponseParser<PushesList> {

    @Override
    protected PushesList parseJson(Message<?> requestMessage, JSONObject json) {
        PushesList res = new PushesList();
        ArrayList<Push<?>> list = new ArrayList<>();
        JSONArray pushes = json.optJSONArray("notifications");
        if (pushes != null) {
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject item = pushes.optJSONObject(i);
                if (item != null) {
                    list.add(parsePush(item));
                }
            }
        }
        res.setList(list);
        // Without "total_count" the total is the number of pushes parsed, skipped non-object
        // elements not counted.
        res.setTotalCount(json.optInt("total_count", list.size()));
        // A missing unread count reads as 0.
        res.setUnreadedCount(json.optInt("unread_count"));
        return res;
    }

    /**
     * Reads a push: "type", "message", "timestamp" (ms) and the entity of its type:
     * "transactionupdate" -> "transaction": {see {@link TransactionJsonParser#parseTransaction}},
     * "newchatmessage" -> "order_id", "orderstatuschanged" -> "order_id", "status". Other types
     * have no entity.
     */
    public static Push<?> parsePush(JSONObject json) {
        String type = optString(json, "type");
        Serializable entity = null;
        // Comparing from the constant side means a null or unknown type matches no branch and
        // leaves the entity null.
        if (Push.Type.TRANSACTION_UPDATE.equals(type)) {
            JSONObject transaction = json.optJSONObject("transaction");
            // A missing "transaction" object is read as an empty one, so a transaction update
            // always gets a TransactionPushEntity, even when the reply carries no transaction.
            entity = TransactionJsonParser.parseTransaction(
                    transaction != null ? transaction : new JSONObject(), new TransactionPushEntity());
        } else if (Push.Type.NEW_CHAT_MESSAGE.equals(type)) {
            entity = new OrderChatMessagePushEntity(optString(json, "order_id"));
        } else if (Push.Type.ORDER_STATUS_CHANGED.equals(type)) {
            // Both the chat and status-change entities read "order_id" from the push object
            // itself, not from a nested object.
            entity = new OrderStatusChangedPushEntity(optString(json, "order_id"), optString(json, "status"));
        }
        Push<Serializable> push = new Push<>(type, entity);
        push.setMessage(optString(json, "message"));
        push.setTimeStamp(json.optLong("timestamp"));
        return push;
    }
}
