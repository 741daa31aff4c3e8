/*
 * Serializable holder of a list of Applicant entries; the list stays null until setList is called.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of applicants.
 */
public class ApplicantsList implements Serializable {

    private ArrayList<Applicant> mList;

    public ArrayList<Applicant> getList() {
        return mList;
    }

    public void setList(ArrayList<Applicant> list) {
        this.mList = list;
    }
}
