package com.dornelix.sdk.api.utils;

/**
 * Currency display helpers.
 */
public final class Currency {

    private Currency() {
    }

    /**
     * @param currencyCode an ISO 4217 code such as "EUR".
     * @return the currency's symbol in the default locale, or the code itself when it is unknown.
     */
    public static String getSymbol(String currencyCode) {
        if (currencyCode == null) {
            return "";
        }
        try {
            return java.util.Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException e) {
            return currencyCode;
        }
    }
}
