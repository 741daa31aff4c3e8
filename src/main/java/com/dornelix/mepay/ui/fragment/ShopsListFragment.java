/*
 * Shows shops in a two-column grid where each cell's height follows the display width.
 */
package com.dornelix.mepay.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.dornelix.mepay.R;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.app.ui.adapters.binder.BaseShopsListBinder;
import com.dornelix.sdk.app.ui.adapters.binder.ShopsListBinder;
import com.dornelix.sdk.app.ui.fragments.list.BaseShopsListFragment;

public class ShopsListFragment extends BaseShopsListFragment {

    /**
     * Used both as the grid's column count and to split the width when sizing cells.
     */
    private static int COLUMNS_COUNT = 2;
    /**
     * Cell height as a fraction of one column's width.
     */
    private static float ITEM_RELATION = 0.8f;

    @Override
    protected int getDefaultListItemLayoutId(int type) {
        return R.layout.list_item_shop;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new GridLayoutManager(context, COLUMNS_COUNT);
    }

    @Override
    protected BaseShopsListBinder<Shop, ?> newItemBinder() {
        // Computed once, when the binder is made. For a display 1080 pixels wide, 0.8 * 1080 / 2 =
        // 432 pixels per cell. It uses the full display width, not the list's own width.
        final int itemHeight = (int) (ITEM_RELATION * containerWidth(getActivity()) / COLUMNS_COUNT);
        return new ShopsListBinder() {
            @Override
            public void bind(Context context, ShopsListBinder.ViewHolder viewHolder, Shop data) {
                super.bind(context, viewHolder, data);
                // Each bound item gets full width and the precomputed height, replacing the layout
                // params it had.
                viewHolder.itemView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            }
        };
    }

    /**
     * Reads the width of the default display in pixels; the activity passed in must not be null.
     */
    private static int containerWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

}
