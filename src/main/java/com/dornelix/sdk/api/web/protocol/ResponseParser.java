/*
 * Declares one step: turning the request message, the raw response string and a secret into a
 * typed Response, possibly throwing WrongHashException.
 */
package com.dornelix.sdk.api.web.protocol;

import com.dornelix.sdk.api.exception.WrongHashException;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.response.Response;

public interface ResponseParser<BuildResult> {

     Response<BuildResult> parse(Message<?> requestMessage, String response, String secret)
            throws WrongHashException;
}
