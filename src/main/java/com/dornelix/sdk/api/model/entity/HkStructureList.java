/*
 * Serializable holder of a list of HkStructure entries; the list stays null until setList is
 * called.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of merchant structures.
 */
public class HkStructureList implements Serializable {

    private ArrayList<HkStructure> mList;

    public ArrayList<HkStructure> getList() {
        return mList;
    }

    public void setList(ArrayList<HkStructure> list) {
        this.mList = list;
    }
}
