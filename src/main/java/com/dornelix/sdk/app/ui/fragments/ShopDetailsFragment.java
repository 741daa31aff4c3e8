/*
 * Fills the shop details layout from the shop in the fragment's arguments. The name, description
 * and address texts are set where those views exist. A logo drawable is set only when a subclass
 * supplies one through getDummyLogo.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.utils.FragmentUtils;

/**
 * The shop of {@link FragmentUtils#ARG_SHOP}: its logo, name, description and address.
 */
public class ShopDetailsFragment extends BaseFragment {

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_shop_details;
    }

    /**
     * @return the drawable shown as the shop's logo, 0 for none
     */
    protected int getDummyLogo() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Shop shop = FragmentUtils.getShop(this);
        setTextIfExists(R.id.hk_txtShopName, shop.getName());
        setTextIfExists(R.id.hk_txtDescription, shop.getDescription());
        setTextIfExists(R.id.hk_txtAddress, shop.getAddress());
        View logo = view.findViewById(R.id.hk_imgLogo);
        // Skipped when hk_imgLogo is missing or is not an ImageView, or when getDummyLogo returns
        // 0; the layout's own image then stays.
        if (logo instanceof ImageView && getDummyLogo() != 0) {
            ((ImageView) logo).setImageResource(getDummyLogo());
        }
    }
}
