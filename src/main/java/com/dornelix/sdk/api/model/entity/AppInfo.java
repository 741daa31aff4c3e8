/*
 * Serializable pair of a shop identity and an OAuth identity with value equality. Two instances
 * are equal when each identity is equal or both are null, and hashCode mixes the same two fields,
 * so equal objects hash alike.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.Arrays;

public class AppInfo implements Serializable {

    /** Merchant identity */
    private Identity mShopIdentity;
    /** Current OAuth token identity */
    private Identity mOauthIdentity;

    /**
     * Returns Shop Identity.
     */
    public Identity getShopIdentity() {
        return mShopIdentity;
    }

    /**
     * Sets Shop Identity.
     */
    public void setShopIdentity(Identity shopIdentity) {
        this.mShopIdentity = shopIdentity;
    }

    /**
     * Gets the oauth identity.
     *
     * @return the oauth identity
     */
    public Identity getOauthIdentity() {
        return mOauthIdentity;
    }

    /**
     * Sets the oauth identity.
     *
     * @param oauthIdentity
     *            the new oauth identity
     */
    public void setOauthIdentity(Identity oauthIdentity) {
        this.mOauthIdentity = oauthIdentity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // getClass() rather than instanceof, so a subclass instance never equals an AppInfo.
        if (getClass() != o.getClass())
            return false;
        AppInfo other = (AppInfo) o;
        if (mShopIdentity == null) {
            if (other.mShopIdentity != null)
                return false;
        } else if (!mShopIdentity.equals(other.mShopIdentity))
            return false;
        if (mOauthIdentity == null) {
            if (other.mOauthIdentity != null)
                return false;
        } else if (!mOauthIdentity.equals(other.mOauthIdentity))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode treats a null identity as 0, so unset fields need no special case.
        return Arrays.hashCode(new Object[]{mShopIdentity, mOauthIdentity});
    }
}
