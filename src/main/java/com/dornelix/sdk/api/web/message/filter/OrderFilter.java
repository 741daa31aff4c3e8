package com.dornelix.sdk.api.web.message.filter;

/**
 * Orders list: paging only (see {@link ListFilter}).
 */
public class OrderFilter extends ListFilter {
    private static final long serialVersionUID = 1L;
}
