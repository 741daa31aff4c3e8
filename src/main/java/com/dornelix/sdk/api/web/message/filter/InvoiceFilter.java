package com.dornelix.sdk.api.web.message.filter;

/**
 * Invoices list: paging only (see {@link ListFilter}).
 */
public class InvoiceFilter extends ListFilter {
    private static final long serialVersionUID = 1L;
}
