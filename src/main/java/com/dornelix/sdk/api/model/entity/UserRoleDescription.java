/*
 * Carries four strings for one offered role (id, code, name and description) in a serializable
 * bean; nothing is validated, so any field may be null.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * Describes a role that a merchant offers; the code is the role's alias.
 */
public class UserRoleDescription implements Serializable {

    private String mId;
    /**
     * Set separately from mId; nothing in this class ties the two values together.
     */
    private String mCode;
    private String mName;
    private String mDescription;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }
}
