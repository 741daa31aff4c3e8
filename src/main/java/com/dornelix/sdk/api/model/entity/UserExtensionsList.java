/*
 * Wraps extension names in a serializable holder; the list is returned as stored, and is null
 * before setList.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Names of the extensions a user has.
 */
public class UserExtensionsList implements Serializable {

    private ArrayList<String> mList;

    public ArrayList<String> getList() {
        return mList;
    }

    public void setList(ArrayList<String> list) {
        this.mList = list;
    }
}
