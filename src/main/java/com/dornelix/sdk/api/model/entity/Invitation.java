/*
 * Carries an invitation bonus amount and a message as plain mutable fields, with no validation or
 * derived state.
 */
package com.dornelix.sdk.api.model.entity;

public class Invitation {

    private double mBonus;
    private String mMessage;

    public double getBonus() {
        return mBonus;
    }

    public void setBonus(final double bonus) {
        mBonus = bonus;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(final String message) {
        mMessage = message;
    }
}
