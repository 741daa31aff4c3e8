/*
 * Lists the products of the shop held in the fragment arguments, one page at a time. The loader's
 * limit and offset become a ShopProductsFilter's count and skip, and the shop is read from the
 * arguments on every request. The response result is itself the product list. Rows use a bare view
 * holder, so the name and price views are found by id on each bind, and a tap starts the activity
 * that AppController returns for the shop and the tapped product.
 */
package com.dornelix.sdk.app.ui.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.model.entity.ShopProducts;
import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.utils.Currency;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.message.filter.ShopProductsFilter;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.adapters.BaseRecyclerListAdapter;
import com.dornelix.sdk.app.ui.adapters.binder.SimpleListBinder;
import com.dornelix.sdk.app.utils.FormatUtils;
import com.dornelix.sdk.app.utils.FragmentUtils;

import java.util.List;

/**
 * The products of the shop in {@link FragmentUtils#ARG_SHOP} (shopgetproducts), page by page, each
 * row with its name (hk_txtName) and price (hk_txtAmount). A tap on a product opens it (screen
 * 545259523).
 */
public class ShopProductsListFragment extends BaseRecycleLazyListFragment<Product, ShopProducts> {

    @Override
    protected int getDefaultListItemLayoutId(int itemViewType) {
        return R.layout.list_item_product;
    }

    @Override
    public ListLoader<Product, ShopProducts> onCreateLoader(int id, Bundle args) {
        return new ListLoader<Product, ShopProducts>(getContext()) {
            @Override
            protected Task loadList(Context context, RequestCallback<ShopProducts> callback, int limit, int offset) {
                // A new filter for each page keeps no state between requests; with limit 25 and
                // offset 50 it asks for products 51 to 75.
                ShopProductsFilter filter = new ShopProductsFilter();
                filter.setCount(limit);
                filter.setSkip(offset);
                return HonkioApi.shopGetProducts(filter, FragmentUtils.getShop(ShopProductsListFragment.this), 0, callback);
            }

            @Override
            protected List<Product> toList(Response<ShopProducts> response) {
                // ShopProducts is returned as it is, so the result type serves directly as the
                // List of products.
                return response.getResult();
            }
        };
    }

    @Override
    protected BaseRecyclerListAdapter<Product, ?> newAdapter(List<Product> list) {
        BaseRecyclerListAdapter<Product, RecyclerView.ViewHolder> adapter =
                new BaseRecyclerListAdapter<Product, RecyclerView.ViewHolder>(getContext(), list, getListItemLayoutId(0)) {
                    @Override
                    protected RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
                        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract;
                        // it holds no view references, which is why the binder looks the text
                        // views up on each bind.
                        return new RecyclerView.ViewHolder(itemView) { };
                    }
                };
        adapter.addItemBinder(new SimpleListBinder<Product, RecyclerView.ViewHolder>() {
            @Override
            public void bind(Context context, RecyclerView.ViewHolder holder, Product product) {
                ((TextView) holder.itemView.findViewById(R.id.hk_txtName)).setText(product.getName());
                ((TextView) holder.itemView.findViewById(R.id.hk_txtAmount)).setText(
                        FormatUtils.format(product.getAmount()) + " " + Currency.getSymbol(product.getCurrency()));
            }
        });
        // The shop is read from the arguments again at tap time and passed along with the tapped
        // product.
        adapter.addOnItemClickListener(new BaseRecyclerListAdapter.OnItemClickListener<Product, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder itemHolder, View itemView, Product product) {
                startActivity(AppController.getIntent(545259523, FragmentUtils.getShop(ShopProductsListFragment.this), product));
            }
        });
        return adapter;
    }
}
