package com.dornelix.sdk.app.ui.adapters.binder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dornelix.sdk.api.model.entity.Shop;

/**
 * Binder of a shops list that also makes the view holder of its rows, so that the list's adapter
 * can be built from the binder alone.
 *
 * @param <T> type of the shops
 * @param <VH> type of the rows' view holder
 */
public abstract class BaseShopsListBinder<T extends Shop, VH extends RecyclerView.ViewHolder>
        implements SimpleListBinder<T, VH> {

    public abstract VH newViewHolder(View itemView);
}
