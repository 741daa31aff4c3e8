package com.dornelix.sdk.api.web.message.filter;

import com.dornelix.sdk.api.web.message.Message;

import java.util.HashMap;

/**
 * Selects the chat of one order. Applied to a message, it also keeps itself under the null key,
 * which the request leaves out, so that the parser can hand it on with the result.
 */
public class ChatMessageFilter extends AbsFilter {

    private String mOrderId;

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    @Override
    public void applyTo(Message<?> message) {
        super.applyTo(message);
        message.addParameter(null, this);
    }

    @Override
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        applyIfNotNull(params, Message.Param.ORDER_ID, mOrderId);
        return params;
    }
}
