/*
 * Shows a product's details and turns the buy button into a purchase of that one product. The
 * click packs the shop and a single-item product list into arguments. It then opens a
 * single-fragment activity hosting ProductPaymentFragment, which reads both values back under the
 * same keys.
 */
package com.dornelix.mepay.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dornelix.mepay.R;
import com.dornelix.mepay.ui.activity.lco.NoActionsActivityLifeCycleObserver;
import com.dornelix.sdk.api.model.entity.BookedProduct;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.activities.SingleFragmentActivity;
import com.dornelix.sdk.app.ui.fragments.ShopProductFragment;
import com.dornelix.sdk.app.utils.FragmentUtils;

import java.util.ArrayList;

public class MePayShopProductFragment extends ShopProductFragment{

        @Override
        protected int getDefaultLayoutId() {
            return R.layout.fragment_product_detail;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The layout may lack the buy button, in which case no listener is set.
            View btn = view.findViewById(R.id.hk_btnBuy);
            if (btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBuyClick();
                    }
                });
            }

        }

        protected void onBuyClick() {
            // One product with quantity 1, held in an ArrayList so it can be stored as a
            // Serializable and cast back to that type by ProductPaymentFragment.
            ArrayList<BookedProduct> products = new ArrayList<>(1);
            products.add(new BookedProduct(FragmentUtils.getProduct(MePayShopProductFragment.this), 1));
            Bundle args = new Bundle();
            // The shop travels with the products because the payment screen reads it both for its
            // shop name header and for the payment call.
            FragmentUtils.putShop(args, FragmentUtils.getShop(MePayShopProductFragment.this));
            args.putSerializable(ProductPaymentFragment.ARG_PRODUCTS, products);
            FragmentComponents fc = new FragmentComponents(ProductPaymentFragment.class, args);
            Intent intent = SingleFragmentActivity.newIntent(getContext(), fc);
            // The lifecycle observer is passed as a class object.
            intent.putExtra(BaseActivity.EXTRA_LCO, NoActionsActivityLifeCycleObserver.class);
            startActivity(intent);
        }

        @Override
        protected int getDummyLogo() {
            return R.drawable.img_no_image;
        }

}
