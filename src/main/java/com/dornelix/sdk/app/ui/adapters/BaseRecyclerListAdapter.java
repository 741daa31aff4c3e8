package com.dornelix.sdk.app.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornelix.sdk.app.ui.adapters.binder.SimpleListBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of a list of items, each shown in a row inflated from one layout and filled
 * by the added {@link SimpleListBinder}s. Footer views follow the items, but only while there are
 * items: {@link #getItemCount()} of an empty list is 0.
 *
 * @param <T> type of the list items
 * @param <VH> type of the rows' view holder, made by {@link #newViewHolder(View, int)}
 */
public abstract class BaseRecyclerListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the first footer; the next footers count down from it.
     */
    private static final int TYPE_FOOTER = -1;

    protected final Context mContext;
    private final int mItemLayoutId;
    private List<T> mList;
    private final List<View> mFooters = new ArrayList<>();
    private final List<SimpleListBinder<T, VH>> mBinders = new ArrayList<>();
    private final List<OnItemClickListener<T, VH>> mClickListeners = new ArrayList<>();
    private OnItemLongClickListener<T, VH> mLongClickListener;

    /**
     * @param list the items; null is an empty list
     * @param itemLayoutId layout of a row
     */
    public BaseRecyclerListAdapter(Context context, List<T> list, int itemLayoutId) {
        mContext = context;
        mList = list;
        mItemLayoutId = itemLayoutId;
    }

    protected abstract VH newViewHolder(View itemView, int viewType);

    public void changeList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        mFooters.add(footer);
        notifyDataSetChanged();
    }

    public void addItemBinder(SimpleListBinder<T, VH> binder) {
        mBinders.add(binder);
    }

    public void addOnItemClickListener(OnItemClickListener<T, VH> listener) {
        mClickListeners.add(listener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T, VH> listener) {
        mLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        int count = mList != null ? mList.size() : 0;
        return count > 0 ? count + mFooters.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int count = mList.size();
        return position < count ? 0 : TYPE_FOOTER - (position - count);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(mFooters.get(TYPE_FOOTER - viewType)) { };
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutId, parent, false);
        final VH holder = newViewHolder(itemView, viewType);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T item = itemAt(holder);
                if (item != null) {
                    for (OnItemClickListener<T, VH> listener : new ArrayList<>(mClickListeners)) {
                        listener.onItemClick(holder, view, item);
                    }
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                T item = itemAt(holder);
                return item != null && mLongClickListener != null && mLongClickListener.onItemLongClick(holder, item);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < mList.size()) {
            for (SimpleListBinder<T, VH> binder : mBinders) {
                binder.bind(mContext, (VH) holder, mList.get(position));
            }
        }
    }

    private T itemAt(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return mList != null && position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    public interface OnItemClickListener<T, VH> {
        void onItemClick(VH itemHolder, View itemView, T item);
    }

    public interface OnItemLongClickListener<T, VH> {
        boolean onItemLongClick(VH itemHolder, T item);
    }
}
