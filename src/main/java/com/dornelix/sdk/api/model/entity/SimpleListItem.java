package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * An id with a name, as the merchant and shop lists give them.
 */
public class SimpleListItem implements Serializable {

    private String mId;
    private String mName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
