package com.dornelix.sdk.api.model.process;

/**
 * Integer codes passed as the reason argument of the PIN callbacks in LoginProcessModel.
 */
public final class PinReason {

    /**
     * This value is used when the PIN-code is requested to login first time.
     */
    public static final int NEW = 1;

    /**
     * This value is used when a user wrongly enters the PIN-code.
     */
    public static final int REENTER = 2;

    /**
     * This value is used when a user uses PIN-code to purchase.
     */
    public static final int PURCHASE = 3;

    /**
     * This value is used when timeout occurs.
     */
    public static final int TIMEOUT = 4;

    /**
     * Only static constants are offered, so instances are blocked.
     */
    private PinReason() {
    }
}
