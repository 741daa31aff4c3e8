package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A product of a shop: price, validity time and the account types that may not pay for it.
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mName;
    private String mDescription;
    private String mPicUrl;
    private double mAmount;
    private String mCurrency;
    /** How long a bought product stays valid, in milliseconds; 0 means no time limit. */
    private long mValidityTime;
    private HashSet<String> mDisallowedAccounts = new HashSet<>();

    public Product() {
    }

    public Product(Product product) {
        mId = product.mId;
        mName = product.mName;
        mDescription = product.mDescription;
        mPicUrl = product.mPicUrl;
        mAmount = product.mAmount;
        mCurrency = product.mCurrency;
        mValidityTime = product.mValidityTime;
        mDisallowedAccounts = new HashSet<>(product.mDisallowedAccounts);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public double getAmount() {
        return mAmount;
    }

    public void setAmount(double amount) {
        mAmount = amount;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public long getValidityTime() {
        return mValidityTime;
    }

    public void setValidityTime(long validityTime) {
        mValidityTime = validityTime;
    }

    /**
     * @return true if a bought product is valid for a limited time only
     */
    public boolean isHasTimeValidity() {
        return mValidityTime > 0;
    }

    /**
     * @return the account types that can't pay for this product, never null
     */
    public Set<String> getDisallowedAccounts() {
        return mDisallowedAccounts;
    }

    public void setDisallowedAccounts(Set<String> accounts) {
        mDisallowedAccounts = accounts != null ? new HashSet<>(accounts) : new HashSet<String>();
    }

    /**
     * Parameters for the "product" entry of merchantproductset, under the keys the product
     * parser reads.
     */
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        AbsFilter.applyIfNotNull(params, "id", mId);
        AbsFilter.applyIfNotNull(params, "name", mName);
        AbsFilter.applyIfNotNull(params, "description", mDescription);
        AbsFilter.applyIfNotNull(params, "pic", mPicUrl);
        params.put("amount", mAmount);
        AbsFilter.applyIfNotNull(params, "currency", mCurrency);
        params.put("validity_time", mValidityTime);
        params.put("disallowed_accounts", mDisallowedAccounts);
        return params;
    }
}
