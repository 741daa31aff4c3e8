/*
 * Holds a merchant's shops in a serializable list wrapper; the getter returns the stored list,
 * null until setList is called.
 */
package com.dornelix.sdk.api.model.entity.merchant;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shops of a merchant.
 */
public class MerchantShopsList implements Serializable {

    private ArrayList<MerchantShop> mList;

    public ArrayList<MerchantShop> getList() {
        return mList;
    }

    public void setList(ArrayList<MerchantShop> list) {
        this.mList = list;
    }
}
