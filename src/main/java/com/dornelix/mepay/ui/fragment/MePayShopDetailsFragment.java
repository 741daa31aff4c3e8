/*
 * Shop details screen that uses the app's own no-image drawable as its dummy logo.
 */
package com.dornelix.mepay.ui.fragment;

import com.dornelix.mepay.R;
import com.dornelix.sdk.app.ui.fragments.ShopDetailsFragment;

public class MePayShopDetailsFragment extends ShopDetailsFragment {
    @Override
    protected int getDummyLogo() {
        return R.drawable.img_no_image;
    }
}
