/*
 * Holds one rating mark with its vote count. Equality and hash depend on both numbers, so two
 * instances with equal fields match as map keys or set entries, while a subclass instance never
 * equals a Rate.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * One rating mark and the number of votes given with it.
 */
public class Rate implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mValue;
    private int mCount;

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Rate other = (Rate) obj;
        return mValue == other.mValue && mCount == other.mCount;
    }

    @Override
    public int hashCode() {
        // Combines both fields; for example, value 4 and count 10 hash to 31*4+10 = 134.
        return 31 * mValue + mCount;
    }
}
