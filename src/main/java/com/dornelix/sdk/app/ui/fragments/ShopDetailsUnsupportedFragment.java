package com.dornelix.sdk.app.ui.fragments;

import com.dornelix.sdk.app.R;

/**
 * The details of a shop whose type the app can't handle, with a note saying so.
 */
public class ShopDetailsUnsupportedFragment extends ShopDetailsFragment {

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_shop_unsupported;
    }
}
