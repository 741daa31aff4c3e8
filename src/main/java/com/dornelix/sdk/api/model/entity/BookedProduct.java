package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A product with the number of items booked for a payment or an order.
 */
public class BookedProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Product mProduct;
    private final int mCount;

    public BookedProduct(Product product, int count) {
        mProduct = product;
        mCount = count;
    }

    public Product getProduct() {
        return mProduct;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * @return {"id": product id, "count": count}, one entry of a request's product list
     */
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("id", mProduct.getId());
        params.put("count", mCount);
        return params;
    }
}
