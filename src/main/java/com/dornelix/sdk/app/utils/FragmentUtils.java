package com.dornelix.sdk.app.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.model.entity.Shop;

/**
 * Argument keys and accessors shared by the shop and product screens.
 */
public class FragmentUtils {

    public static final String ARG_SHOP = "FragmentUtils.ARG_SHOP";
    public static final String ARG_PRODUCT = "FragmentUtils.ARG_PRODUCT";

    /**
     * @return the Shop argument, or null when there is none (or the argument is only an Identity).
     */
    public static Shop getShop(Fragment fragment) {
        Object shop = fragment.getArguments() != null ? fragment.getArguments().getSerializable(ARG_SHOP) : null;
        return shop instanceof Shop ? (Shop) shop : null;
    }

    public static Product getProduct(Fragment fragment) {
        return fragment.getArguments() != null ? (Product) fragment.getArguments().getSerializable(ARG_PRODUCT) : null;
    }

    public static void putShop(Bundle arguments, Shop shop) {
        arguments.putSerializable(ARG_SHOP, shop);
    }
}
