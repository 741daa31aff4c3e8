/*
 * Holds a list of user comments in a serializable wrapper; getList returns the stored list itself,
 * null until setList runs.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of marks and comments.
 */
public class UserCommentsList implements Serializable {

    private ArrayList<UserComment> mList;

    public ArrayList<UserComment> getList() {
        return mList;
    }

    public void setList(ArrayList<UserComment> list) {
        this.mList = list;
    }
}
