/*
 * Holds a list of tags in a serializable wrapper; getList returns the stored list itself, or null
 * before setList.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List of {@link Tag}
 */
public class TagsList implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<Tag> mList;

    public ArrayList<Tag> getList() {
        return mList;
    }

    public void setList(ArrayList<Tag> list) {
        mList = list;
    }
}
