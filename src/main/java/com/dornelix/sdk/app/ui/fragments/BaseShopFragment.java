/*
 * Resolves the shop argument into a ShopInfo, loading it through one or two requests when only an
 * Identity or id is given, and then adds the content fragment for that shop into the layout's
 * content container. A ProgressContainerManager observer hides the content until the shop is
 * known. The load task, the progress manager and mShopInfo are shared across the callbacks. A load
 * error dialog carries its own tag so that dismissing it closes the screen.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.task.TaskWrapper;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.ui.strategy.ProgressContainerManager;

/**
 * A shop screen. {@link #ARG_SHOP} holds the shop as a ShopInfo, or as an Identity or String id
 * whose info is loaded first; the content is then the fragment that
 * {@link #buildContentFragmentComponents(ShopInfo)} picks for the shop. A failed load shows the error
 * and closes the screen.
 */
public abstract class BaseShopFragment extends BaseFragment {

    /**
     * Accepts a ShopInfo, an Identity or a String id; any other value, or none, makes onCreate
     * throw.
     */
    public static final String ARG_SHOP = "BaseShopFragment.ARG_SHOP";

    private static final String SAVED_SHOP = "BaseShopFragment.SAVED_SHOP";
    private static final String LCO_TAG_PROGRESS = "BaseShopFragment.LCO_TAG_PROGRESS";
    /**
     * Tag of the load error dialog; onDismissDialog finishes the screen when it sees it.
     */
    private static final String DLG_TAG_SHOP_LOAD_ERROR = "BaseShopFragment.DLG_TAG_SHOP_LOAD_ERROR";

    /**
     * Holds the running request: set replaces it with the next stage, and onDestroy aborts
     * whatever is current.
     */
    private final TaskWrapper mLoadTask = new TaskWrapper();
    private ProgressContainerManager mProgressManager;
    private ShopInfo mShopInfo;

    /**
     * @return the content of the shop screen for the loaded shop
     */
    protected abstract FragmentComponents buildContentFragmentComponents(ShopInfo shop);

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_lazy_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseFragment.onCreate may already have restored the manager from saved state, so it is
        // looked up by tag first; adding another would create a second observer with the same tag.
        mProgressManager = (ProgressContainerManager) getLifeCycleObserver(LCO_TAG_PROGRESS);
        if (mProgressManager == null) {
            mProgressManager = new ProgressContainerManager(LCO_TAG_PROGRESS, R.id.hk_progress, R.id.hk_content);
            addLifeCycleObserver(mProgressManager);
        }

        // Saved state takes precedence over the arguments, so after recreation a shop loaded
        // earlier is reused instead of being requested again.
        Object shop = savedInstanceState != null ? savedInstanceState.getSerializable(SAVED_SHOP)
                : getArguments() != null ? getArguments().get(ARG_SHOP) : null;
        if (shop instanceof ShopInfo) {
            mShopInfo = (ShopInfo) shop;
        } else if (shop instanceof Identity) {
            loadShopInfo((Identity) shop);
        } else if (shop instanceof String) {
            // The info request is signed with the shop's password, which the search gives.
            mLoadTask.set(HonkioApi.shopFindById((String) shop, 0, new RequestCallback<ShopFind>() {
                @Override
                public boolean onComplete(Response<ShopFind> response) {
                    if (!response.isStatusAccept()) {
                        return onError(response.getAnyError());
                    }
                    // An accepted search with no result is reported as RpError.UNKNOWN through the
                    // same error path.
                    if (response.getResult().getList().isEmpty()) {
                        return onError(RpError.UNKNOWN);
                    }
                    // The first search result is used as the identity for the info request, which
                    // replaces the search in mLoadTask.
                    loadShopInfo(response.getResult().getList().get(0));
                    return true;
                }

                @Override
                public boolean onError(RpError error) {
                    return onShopLoadError(error);
                }
            }));
        } else {
            throw new IllegalStateException("Please, provide fragment argument ARG_SHOP");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Before the shop is known the content stays hidden; a shop taken from arguments or saved
        // state is shown straight away.
        if (mShopInfo == null) {
            mProgressManager.hideContent(false);
        } else {
            onShopGet(mShopInfo);
            mProgressManager.showContent(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when the load hadn't finished by the time state was saved.
        outState.putSerializable(SAVED_SHOP, mShopInfo);
    }

    @Override
    public void onDestroy() {
        // Aborted before super so that no callback runs against a destroyed fragment.
        mLoadTask.abort();
        super.onDestroy();
    }

    @Override
    public boolean onDismissDialog(BaseDialogFragment dialog) {
        // Handled before super, so observers never receive this dismissal.
        if (DLG_TAG_SHOP_LOAD_ERROR.equals(dialog.getTag())) {
            finish();
            return true;
        }
        return super.onDismissDialog(dialog);
    }

    private void loadShopInfo(Identity shop) {
        mLoadTask.set(HonkioApi.shopGetInfo(shop, 0, new RequestCallback<ShopInfo>() {
            @Override
            public boolean onComplete(Response<ShopInfo> response) {
                if (!response.isStatusAccept()) {
                    return onError(response.getAnyError());
                }
                // onShopGet adds the content fragment before the content area is shown.
                onShopGet(response.getResult());
                mProgressManager.showContent(true);
                return true;
            }

            @Override
            public boolean onError(RpError error) {
                return onShopLoadError(error);
            }
        }));
    }

    private void onShopGet(ShopInfo shopInfo) {
        mShopInfo = shopInfo;
        // The content fragment is added only when the view with the container exists and the
        // container is still empty; after recreation the child fragment manager has already
        // restored it, so it isn't added twice. Without a view, the fragment is added later from
        // onViewCreated.
        if (getView() != null && getChildFragmentManager().findFragmentById(R.id.hk_content) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.hk_content, buildContentFragmentComponents(shopInfo).newFragment(), null)
                    .commitAllowingStateLoss();
        }
    }

    private boolean onShopLoadError(RpError error) {
        // When the fragment's onError shows its own dialog (for example a transport error), that
        // dialog has a different tag and doesn't close the screen; only the fallback dialog tagged
        // DLG_TAG_SHOP_LOAD_ERROR does.
        if (!onError(error)) {
            showErrorMessage(DLG_TAG_SHOP_LOAD_ERROR, error);
        }
        return true;
    }
}
