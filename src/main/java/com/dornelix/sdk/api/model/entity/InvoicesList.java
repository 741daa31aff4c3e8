/*
 * Pairs a list of Invoice entries with an InvoiceFilter. Both fields start null and are set
 * independently, so nothing ties the list's contents to the filter.
 */
package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.filter.InvoiceFilter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Invoices List for {@link InvoicesList#getFilter()}
 */
public class InvoicesList implements Serializable {

    private ArrayList<Invoice> mList;

    private InvoiceFilter mFilter = null;

    public ArrayList<Invoice> getList() {
        return mList;
    }

    public void setList(final ArrayList<Invoice> list) {
        mList = list;
    }

    public InvoiceFilter getFilter() {
        return mFilter;
    }

    public void setFilter(final InvoiceFilter filter) {
        mFilter = filter;
    }
}
