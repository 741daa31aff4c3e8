/*
 * Chooses which fragment shows a shop's content from its type and service type, and passes the
 * shop to that fragment in the arguments.
 */
package com.dornelix.mepay.ui.fragment;

import android.os.Bundle;

import com.dornelix.mepay.R;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;
import com.dornelix.sdk.app.ui.fragments.BaseShopFragment;
import com.dornelix.sdk.app.ui.fragments.ShopDetailsUnsupportedFragment;
import com.dornelix.sdk.app.ui.fragments.list.ShopProductsListFragment;
import com.dornelix.sdk.app.utils.FragmentUtils;

public class ShopFragment extends BaseShopFragment {

    @Override
    protected FragmentComponents buildContentFragmentComponents(ShopInfo shop) {
        Bundle args = new Bundle();
        // The fragment class starts as null and is set by each branch below.
        FragmentComponents fc = new FragmentComponents(null, args);
        if (Shop.Type.PAYMENT.equals(shop.getShop().getType())) {
            //Vending type or direct payment type
            if (Shop.ServiceType.VENDING.equals(shop.getShop().getServiceType())) {
                fc.setFragmentClass(VendingShopFragment.class);
            } else {
                fc.setFragmentClass(DirectPaymentShopFragment.class);
            }
        } else if (Shop.Type.PRODUCT.equals(shop.getShop().getType())) {
            //Products list
            fc.setFragmentClass(ShopProductsListFragment.class);
            args.putIntArray(BaseFragment.ARG_LIST_ITEM_LAYOUT_ID, new int[]{R.layout.list_item_product});
        } else {
            //Unknown type
            fc.setFragmentClass(ShopDetailsUnsupportedFragment.class);
        }
        args.putSerializable(FragmentUtils.ARG_SHOP, shop.getShop());
        return fc;
    }
}
