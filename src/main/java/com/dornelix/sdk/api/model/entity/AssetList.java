/*
 * Serializable holder of a list of Asset entries; the list stays null until setList is called.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of assets.
 */
public class AssetList implements Serializable {

    private ArrayList<Asset> mList;

    public ArrayList<Asset> getList() {
        return mList;
    }

    public void setList(ArrayList<Asset> list) {
        this.mList = list;
    }
}
