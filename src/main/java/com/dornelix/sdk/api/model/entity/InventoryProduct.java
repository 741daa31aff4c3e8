package com.dornelix.sdk.api.model.entity;

/**
 * A product held in a user's inventory, under the id of that inventory item.
 */
public class InventoryProduct extends Product {
    private static final long serialVersionUID = 1L;

    private String mItemId;

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String itemId) {
        this.mItemId = itemId;
    }
}
