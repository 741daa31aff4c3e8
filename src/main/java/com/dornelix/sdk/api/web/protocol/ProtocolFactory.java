package com.dornelix.sdk.api.web.protocol;

/**
 * Pairs one request builder with response parsers for a single wire format.
 */
public interface ProtocolFactory {
     RequestBuilder newRequestBuilder();

    /**
     * Creates a response parser for specific class.
     *
     * @param clazz the class, results of parsing should be of
     * @param <T>   the type of parsing result
     * @return a parser that corresponds to a specified Java class for parsing results of specific type
     * @throws IllegalArgumentException if parser not found for specified class
     */
     <T> ResponseParser<T> newParser(Class<T> clazz);
}
