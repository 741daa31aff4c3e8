/*
 * Holds a merchant's summary data, its three shop identities and its supported account names.
 * getRegistrationShopIdentity falls back to the login identity when the registration identity is
 * absent or incomplete; it checks this through isRegistrationShopIdentityExists and
 * Identity.isCorrupt. toParams turns four descriptive fields into a parameter map. equals and
 * hashCode cover a subset of the fields that includes the identities and accounts but not the
 * currency, logo or support contacts.
 */
package com.dornelix.sdk.api.model.entity;

import android.text.TextUtils;

import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Merchant short information
 */
public class MerchantSimple implements Serializable {

    private String mId;
    private String mName;
    private String mBusinessId;
    private String mCurrency;
    private String mLogoUrl;

    private String mSupportEmail;
    private String mSupportPhone;

    /** Identity used to log in */
    private Identity mLoginShopIdentity;

    /** Identity used to register */
    private Identity mRegistrationShopIdentity;

    /** Identity used to recover password */
    private Identity mLostPasswordShopIdentity;

    /** Accounts which supported for merchant */
    private String[] mSupportedAccounts;

    private static final long serialVersionUID = 1L;

    public String getId() {
        return mId;
    }

    public void setId(final String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public String getBusinessId() {
        return mBusinessId;
    }

    public void setBusinessId(final String businessId) {
        mBusinessId = businessId;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(final String currency) {
        mCurrency = currency;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(final String logoUrl) {
        mLogoUrl = logoUrl;
    }

    public String getSupportEmail() {
        return mSupportEmail;
    }

    public void setSupportEmail(final String supportEmail) {
        mSupportEmail = supportEmail;
    }

    public String getSupportPhone() {
        return mSupportPhone;
    }

    public void setSupportPhone(final String supportPhone) {
        mSupportPhone = supportPhone;
    }

    public void setLoginShopIdentity(final Identity identity) {
        mLoginShopIdentity = identity;
    }

    public Identity getLoginShopIdentity() {
        return mLoginShopIdentity;
    }

    public void setRegistrationShopIdentity(final Identity identity) {
        mRegistrationShopIdentity = identity;
    }

    public Identity getRegistrationShopIdentity() {
        // Example: with a registration identity of ("", "p"), which is corrupt, and a login
        // identity of ("u", "p"), this returns the login identity; it can still return null when
        // no login identity was set.
        return isRegistrationShopIdentityExists() ? mRegistrationShopIdentity : getLoginShopIdentity();
    }

    public void setLostPasswordShopIdentity(final Identity identity) {
        mLostPasswordShopIdentity = identity;
    }

    public Identity getLostPasswordShopIdentity() {
        return mLostPasswordShopIdentity;
    }

    public String[] getSupportedAccounts() {
        return mSupportedAccounts;
    }

    public void setSupportedAccounts(final String[] accounts) {
        mSupportedAccounts = accounts;
    }

    /**
     * Case-sensitive exact match against each entry. A null array or no match returns false, and a
     * null account is not matched by any non-null entry.
     */
    public boolean isAccountSupported(final String account) {
        if (mSupportedAccounts != null) {
            for (final String a : mSupportedAccounts) {
                if (a.equals(account)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRegistrationShopIdentityExists() {
        // Requires a non-null identity with a non-empty id and a non-null password.
        return mRegistrationShopIdentity != null && !mRegistrationShopIdentity.isCorrupt();
    }

    public HashMap<String, Object> toParams() {
        // Only the name, business id, support email and support phone are passed to
        // AbsFilter.applyIfNotNull, under the str_ keys. The id, currency, logo, identities and
        // accounts are not passed.
        final HashMap<String, Object> params = new HashMap<>();
        AbsFilter.applyIfNotNull(params, "str_name", mName);
        AbsFilter.applyIfNotNull(params, "str_businessid", mBusinessId);
        AbsFilter.applyIfNotNull(params, "str_support_email", mSupportEmail);
        AbsFilter.applyIfNotNull(params, "str_support_telephone", mSupportPhone);
        return params;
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
        final MerchantSimple other = (MerchantSimple) obj;
        // Identities are compared through their raw fields, not through the fallback getter. A
        // merchant with no registration identity therefore differs from one whose registration
        // identity equals its login identity. The currency, logo url and support contacts are not
        // compared.
        return TextUtils.equals(this.mId, other.mId) &&
                TextUtils.equals(this.mName, other.mName) &&
                TextUtils.equals(this.mBusinessId, other.mBusinessId) &&
                Arrays.equals(this.mSupportedAccounts, other.mSupportedAccounts) &&
                ((this.mLoginShopIdentity != null && this.mLoginShopIdentity.equals(other.mLoginShopIdentity)) ||
                        this.mLoginShopIdentity == null && other.mLoginShopIdentity == null) &&
                ((this.mRegistrationShopIdentity != null && this.mRegistrationShopIdentity.equals(other.mRegistrationShopIdentity)) ||
                        this.mRegistrationShopIdentity == null && other.mRegistrationShopIdentity == null) &&
                ((this.mLostPasswordShopIdentity != null && this.mLostPasswordShopIdentity.equals(other.mLostPasswordShopIdentity)) ||
                        this.mLostPasswordShopIdentity == null && other.mLostPasswordShopIdentity == null);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares. The accounts array is hashed by content
        // with Arrays.hashCode to match Arrays.equals, and each Identity adds its own value-based
        // hash.
        return Arrays.hashCode(new Object[]{mId, mName, mBusinessId, Arrays.hashCode(mSupportedAccounts),
                mLoginShopIdentity, mRegistrationShopIdentity, mLostPasswordShopIdentity});
    }
}
