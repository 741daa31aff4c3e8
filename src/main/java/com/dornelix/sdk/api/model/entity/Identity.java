/*
 * Holds a login id and password pair, with value equality on both fields and a check for
 * incomplete credentials.
 */
package com.dornelix.sdk.api.model.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Login Identity.
 */
public class Identity implements Serializable {

    /**
     * With these defaults, a default-constructed Identity reports isCorrupt() as true.
     */
    private String mId = "";
    private String mPassword = null;

    private static final long serialVersionUID = 1L;

    public Identity() {

    }

    public Identity(final String id, final String password) {
        mId = id;
        mPassword = password;
    }

    /**
     * Copies both fields from another instance, which must not be null because its getters are
     * called directly.
     */
    public Identity(final Identity identity) {
        this(identity.getId(), identity.getPassword());
    }

    public String getId() {
        return mId;
    }

    public void setId(final String id) {
        mId = id;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(final String password) {
        mPassword = password;
    }

    /**
     * Check if authorization identity is incomplete
     *
     * @return true if the id is empty or the password is missing
     */
    public boolean isCorrupt() {
        // An empty password is still accepted: Identity("a", "") is not corrupt, while
        // Identity("", "x") or any null password is.
        return TextUtils.isEmpty(mId) || mPassword == null;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal, and hashCode hashes the same two fields, so
        // the two methods stay consistent.
        return (TextUtils.equals(this.mId, ((Identity) obj).mId) &&
                TextUtils.equals(this.mPassword, ((Identity) obj).mPassword));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{mId, mPassword});
    }
}
