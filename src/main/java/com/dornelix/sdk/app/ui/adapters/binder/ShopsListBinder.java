/*
 * Binds a shop row, showing the name from getName() and an icon resource that ImageUtils picks
 * from the shop's service type. The binder also builds the row's ViewHolder, which looks up the
 * two views once so that each bind only sets them.
 */
package com.dornelix.sdk.app.ui.adapters.binder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.utils.ImageUtils;

/**
 * Shows a shop's name (hk_txtShopName) and the icon of its service type (hk_imgIcon).
 */
public class ShopsListBinder extends BaseShopsListBinder<Shop, ShopsListBinder.ViewHolder> {

    @Override
    public ViewHolder newViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bind(Context context, ViewHolder viewHolder, Shop shop) {
        viewHolder.txtName.setText(shop.getName());
        // The service type is mapped to a drawable id on every bind.
        viewHolder.imgIcon.setImageResource(ImageUtils.getImageResourceIdForService(shop.getServiceType()));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final ImageView imgIcon;

        /**
         * Views are looked up once per holder; if the row layout lacks hk_txtShopName or
         * hk_imgIcon, that field is null.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.hk_txtShopName);
            imgIcon = (ImageView) itemView.findViewById(R.id.hk_imgIcon);
        }
    }
}
