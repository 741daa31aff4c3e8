package com.dornelix.sdk.api.web.message.filter;

/**
 * Products list of a shop: paging only (see {@link ListFilter}).
 */
public class ShopProductsFilter extends ListFilter {
    private static final long serialVersionUID = 1L;
}
