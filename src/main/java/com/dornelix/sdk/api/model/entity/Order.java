/*
 * Holds an order as read from or sent to the server and writes it into a request Message. applyTo
 * packs the order fields into one map under Message.Param.ORDER, turning each BookedProduct into
 * its {"id", "count"} entry, and then lets the UserAccount add its own parameters. isAccountValid
 * tells whether the set account can pay by ruling out a null or dummy account.
 */
package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An order placed in a shop: its booked products, amount, status and the paying account.
 */
public class Order implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mShopId;
    private String mStatus;
    private double mAmount;
    private String mCurrency;
    private long mTimeStamp;
    /**
     * setProducts keeps the caller's list itself, so later changes to that list show up in the
     * next applyTo.
     */
    private List<BookedProduct> mProducts;
    private UserAccount mAccount;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getShopId() {
        return mShopId;
    }

    public void setShopId(String shopId) {
        mShopId = shopId;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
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

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeMillis) {
        mTimeStamp = timeMillis;
    }

    /**
     * @return the booked products, or null when the order has none
     */
    public List<BookedProduct> getProducts() {
        return mProducts;
    }

    public void setProducts(List<BookedProduct> products) {
        mProducts = products;
    }

    public UserAccount getAccount() {
        return mAccount;
    }

    public void setAccount(UserAccount account) {
        mAccount = account;
    }

    /**
     * @return true if an account that can pay is set
     */
    public boolean isAccountValid() {
        // A dummy account counts as no account, so an order holding one is treated like one with
        // no payer.
        return mAccount != null && !mAccount.isDummy();
    }

    /**
     * Adds the order under "order" ({"id", "status", "amount", "currency", "products": [{"id",
     * "count"}]}) and the paying account under "account_type" / "account_number".
     */
    public void applyTo(Message<?> message) {
        HashMap<String, Object> order = new HashMap<>();
        AbsFilter.applyIfNotNull(order, "id", mId);
        AbsFilter.applyIfNotNull(order, "status", mStatus);
        // The amount is a primitive and is always added, so an order whose amount was never set
        // sends 0.0.
        order.put("amount", mAmount);
        AbsFilter.applyIfNotNull(order, "currency", mCurrency);
        // Without products the "products" key is left out entirely, while an empty list still
        // sends an empty array.
        if (mProducts != null) {
            ArrayList<HashMap<String, Object>> products = new ArrayList<>(mProducts.size());
            for (BookedProduct product : mProducts) {
                products.add(product.toParams());
            }
            order.put("products", products);
        }
        message.addParameter(Message.Param.ORDER, order);
        // A null account adds nothing, so the request then carries no account_type or
        // account_number.
        if (mAccount != null) {
            mAccount.applyTo(message);
        }
    }
}
