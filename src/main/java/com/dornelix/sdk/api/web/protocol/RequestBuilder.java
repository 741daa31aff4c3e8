package com.dornelix.sdk.api.web.protocol;

import java.util.Map;

/**
 * Builds web service requests and calculates message hashes
 */
public interface RequestBuilder {
    /**
     * Builds and returns a request from the given message
     *
     * @param message the message to build request from
     * @return built web service request in string form
     */
    String build(Map<String, Object> message);

    /**
     * Calculates hash of the message on given secret key
     *
     * @param message the message to calculate hash of
     * @param secret  the secret key
     * @return message hash
     */
    String calculateHash(Map<String, Object> message, String secret);

}
