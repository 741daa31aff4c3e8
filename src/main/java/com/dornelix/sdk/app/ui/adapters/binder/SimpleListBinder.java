package com.dornelix.sdk.app.ui.adapters.binder;

import android.content.Context;

/**
 * Fills a list row's views from its item. Binders added to a
 * {@link com.dornelix.sdk.app.ui.adapters.BaseRecyclerListAdapter} run, in the order added, each
 * time a row is bound.
 *
 * @param <T> type of the list items
 * @param <VH> type of the row's view holder
 */
public interface SimpleListBinder<T, VH> {

    void bind(Context context, VH holder, T item);
}
