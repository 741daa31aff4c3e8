/*
 * getList and setList hand over the same list object without copying, so changes made through
 * either side show in the other.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A list of role descriptions.
 */
public class UserRoleDescriptionsList implements Serializable {

    /**
     * Stays null until setList is called.
     */
    private List<UserRoleDescription> mList;

    public List<UserRoleDescription> getList() {
        return mList;
    }

    public void setList(List<UserRoleDescription> list) {
        this.mList = list;
    }
}
