/*
 * Holds the request Message that a response answers; Response extends it and reads it back in
 * toString.
 */
package com.dornelix.sdk.api.web.response;

import com.dornelix.sdk.api.web.message.Message;

public class NoSerializableResponse<T> {
    private Message<T> mMessage;

    public Message<T> getMessage() {
        return mMessage;
    }

    public void setMessage(Message<T> message) {
        mMessage = message;
    }
}
