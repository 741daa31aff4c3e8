/*
 * Carries a tag's id and display name as a serializable pair of strings, set field by field; both
 * stay null until their setters run.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * A tag that marks shops and products.
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mName;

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
}
