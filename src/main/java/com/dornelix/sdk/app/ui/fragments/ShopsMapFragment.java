/*
 * Places shops on a Google map and opens a shop's page when one is tapped. The base class runs
 * queryData with its ShopFilter, turns each ShopFind result into a list through toList, and draws
 * one marker per shop from buildMarkerOptions. A tap goes through onShopClick to openShopPage,
 * which shows a progress dialog and asks the server for that shop's info. mShopOpenCallback then
 * closes the dialog and, on an accepted response, starts an activity built from the returned shop.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.filter.ShopFilter;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.appmodel.AppController;

import java.util.List;

public class ShopsMapFragment extends BaseShopsGoogleMapFragment<Shop, ShopFind> {

    /**
     * Shared by every openShopPage call; both of its paths dismiss the dialog that openShopPage
     * showed.
     */
    private RequestCallback<ShopInfo> mShopOpenCallback = new RequestCallback<ShopInfo>() {

        @Override
        public boolean onError(RpError error) {
            dismissProgressDialog();
            // Once the fragment is detached, the error is reported as not handled.
            return isAdded() && ShopsMapFragment.this.onError(error);
        }

        @Override
        public boolean onComplete(Response<ShopInfo> response) {
            dismissProgressDialog();
            boolean result = false;
            if (response.isStatusAccept()) {
                // The shop opens only while the map is still shown.
                if (isAdded()) {
                    Intent intent = AppController.getIntent(545259522,
                            response.getResult().getShop());
                    startActivity(intent);
                }
                // An accepted response counts as handled even when the fragment was detached and
                // nothing was started.
                result = true;
            } else {
                result = onError(response.getAnyError());
            }
            return result;
        }
    };

    @Override
    protected MarkerOptions buildMarkerOptions(Shop shop, boolean isSelected) {
        // Only the position is set, taken from the shop's latitude and longitude.
        return new MarkerOptions().position(new LatLng(shop.getLatitude(), shop.getLongitude()));
    }

    @Override
    protected List<Shop> toList(ShopFind result) {
        return result.getList();
    }

    @Override
    protected Task queryData(ShopFilter filter,
                             RequestCallback<ShopFind> callback) {
        return HonkioApi.shopFind(filter, 0, callback);
    }
    
    @Override
    protected void onShopClick(Shop shop) {
        // A null shop is ignored, so no dialog is shown and no request is made.
        if (shop != null) {
            openShopPage(shop);
        }
    }
    
    protected void openShopPage(Shop shop) {
        showProgressDialog();
        HonkioApi.shopGetInfo(shop, 0, mShopOpenCallback);
    }

}
