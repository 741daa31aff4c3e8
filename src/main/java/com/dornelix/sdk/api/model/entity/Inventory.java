/*
 * Serializable holder of a user's InventoryProduct entries, each a Product plus its inventory item
 * id; null until setList is called.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The products in a user's inventory.
 */
public class Inventory implements Serializable {

    private ArrayList<InventoryProduct> mList;

    public ArrayList<InventoryProduct> getList() {
        return mList;
    }

    public void setList(ArrayList<InventoryProduct> list) {
        this.mList = list;
    }
}
