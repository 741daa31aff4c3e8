/*
 * Fills the product layout from the product in the arguments: its name, its description and a
 * price made of the formatted amount and the currency symbol. A picture is set only when a
 * subclass returns a nonzero drawable from getDummyLogo.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.utils.Currency;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.utils.FormatUtils;
import com.dornelix.sdk.app.utils.FragmentUtils;

/**
 * The product of {@link FragmentUtils#ARG_PRODUCT} (of the shop in {@link FragmentUtils#ARG_SHOP}):
 * its picture, name, description and price.
 */
public class ShopProductFragment extends BaseFragment {

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_shop_product;
    }

    /**
     * @return the drawable shown as the product's picture, 0 for none
     */
    protected int getDummyLogo() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Product product = FragmentUtils.getProduct(this);
        setTextIfExists(R.id.hk_txtName, product.getName());
        setTextIfExists(R.id.hk_txtDescription, product.getDescription());
        // The formatted amount and the symbol for the product's currency are joined with a single
        // space.
        setTextIfExists(R.id.hk_txtAmount, FormatUtils.format(product.getAmount()) + " " + Currency.getSymbol(product.getCurrency()));
        View logo = view.findViewById(R.id.hk_imgLogo);
        // Skipped when the layout has no ImageView with this id or when getDummyLogo returns 0.
        if (logo instanceof ImageView && getDummyLogo() != 0) {
            ((ImageView) logo).setImageResource(getDummyLogo());
        }
    }
}
