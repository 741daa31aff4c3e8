package com.dornelix.sdk.app.utils;

import java.util.Locale;

/**
 * Formatting of values shown on screens.
 */
public class FormatUtils {

    /**
     * @return the amount with two decimals, e.g. 2.5 gives "2.50".
     */
    public static String format(double amount) {
        return String.format(Locale.getDefault(), "%.2f", amount);
    }
}
