/*
 * Shows a progress placeholder until a QR code object is available, then fills the content
 * container with a child fragment chosen from that object's type. The code arrives in one of two
 * ways. It can be passed directly as an argument, or it can be fetched by id through
 * HonkioApi.qrInfo. Either way it is kept in mQrCode, which is also saved across recreation. The
 * child can only be added once both the code and the view exist, so onQrCodeGet is called both
 * when the code arrives and again from onViewCreated.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Asset;
import com.dornelix.sdk.api.model.entity.HkQrCode;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.ui.strategy.ProgressContainerManager;

/**
 * Fragment can figure out the type of {@link HkQrCode} and will try to
 * load corresponding fragment component, but this case may delay the loading,
 * so use this fragment only when QR data loading delay is expected, in other
 * situations just get of use {@link FragmentComponents} provided by
 * {@link AppController} directly.
 * Fragment arguments are:
 * {@link #ARG_QR_CODE}: Serializable QR object or String(if the qr info has to loaded by id)<br>
 */
public class LazyQrCodeFragment extends BaseFragment {

    /**
     * Holds either a String id, which is loaded over the network, or a serializable HkQrCode. On a
     * first creation, onCreate throws IllegalStateException if the key is absent.
     */
    public static final String ARG_QR_CODE = "LazyQrCodeFragment.ARG_QR_CODE";
    /**
     * Stores mQrCode, which is null if loading had not finished; in that case onCreate ignores it
     * and starts again from the argument.
     */
    public static final String SAVED_QR_CODE = "LazyQrCodeFragment.SAVED_QR_CODE";

    private static final String FLO_TAG_PROGRESS = "LazyQrCodeFragment.FLO_TAG_PROGRESS";
    /**
     * Dismissing the dialog with this tag finishes the fragment.
     */
    public static final String DLG_TAG_QR_CODE_LOAD_ERROR = "LazyQrCodeFragment.DLG_TAG_QR_CODE_LOAD_ERROR";

    private ProgressContainerManager mProgressManager;
    /**
     * Non-null only while a load is running; both callbacks clear it so onDestroy aborts only an
     * unfinished request.
     */
    private Task mQrCodeLoadTask;
    private HkQrCode mQrCode;

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_lazy_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses an observer already registered under the tag rather than adding a second one.
        mProgressManager = (ProgressContainerManager) getLifeCycleObserver(FLO_TAG_PROGRESS);
        if (mProgressManager == null) {
            mProgressManager = new ProgressContainerManager(FLO_TAG_PROGRESS, R.id.hk_progress, R.id.hk_content);
            addLifeCycleObserver(mProgressManager);
        }

        if (savedInstanceState != null && savedInstanceState.getSerializable(SAVED_QR_CODE) != null) {
            // The view does not exist yet, so this only stores the code; onViewCreated adds the
            // child fragment. A code that was still loading is loaded again from the argument.
            onQrCodeGet((HkQrCode) savedInstanceState.getSerializable(SAVED_QR_CODE));
        } else {
            Bundle arg = getArguments();
            if (arg == null) {
                throw new IllegalStateException("Please, provide fragment argument ARG_QR_CODE");
            }
            if (!arg.containsKey(ARG_QR_CODE)) {
                throw new IllegalStateException("Please, provide fragment argument ARG_QR_CODE");
            }
            Object qrArg = arg.get(ARG_QR_CODE);
            // Any non-String value is cast to HkQrCode, so an argument of another type fails with
            // ClassCastException.
            if (qrArg instanceof String) {
                loadQrCode((String) qrArg);
            } else {
                onQrCodeGet((HkQrCode) arg.getSerializable(ARG_QR_CODE));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_QR_CODE, mQrCode);
    }

    protected void loadQrCode(String qrId) {
        mQrCodeLoadTask = HonkioApi.qrInfo(qrId, 0, new RequestCallback<HkQrCode>() {

            @Override
            public boolean onComplete(Response<HkQrCode> response) {
                // Cleared before anything else so a later onDestroy does not abort a finished
                // task.
                mQrCodeLoadTask = null;
                if (response.isStatusAccept()) {
                    // If the view does not exist yet, this only stores the code, and onViewCreated
                    // adds the child later.
                    onQrCodeGet(response.getResult());
                    mProgressManager.showContent(true);
                    return true;
                }
                // A non-accept response goes through onError, so rejected and failed requests
                // share one error path.
                return onError(response.getAnyError());
            }

            @Override
            public boolean onError(RpError error) {
                mQrCodeLoadTask = null;
                return onQrLoadError(error);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mQrCodeLoadTask != null) {
            mQrCodeLoadTask.abort();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mQrCode == null) {
            // No code yet, so the progress view is shown in place of the content.
            mProgressManager.hideContent(false);
        } else {
            // The code arrived before the view was created; the child can be added only now.
            onQrCodeGet(mQrCode);
            mProgressManager.showContent(false);
        }
    }

    @Override
    public boolean onDismissDialog(BaseDialogFragment dialogFragment) {
        // A failed load leaves nothing to show, so closing its error dialog closes the fragment
        // too.
        if (DLG_TAG_QR_CODE_LOAD_ERROR.equals(dialogFragment.getTag())) {
            finish();
            return true;
        }
        return super.onDismissDialog(dialogFragment);
    }

    public HkQrCode getQrCode() {
        return mQrCode;
    }

    protected void onQrCodeGet(HkQrCode qrCode) {
        mQrCode = qrCode;
        if (mQrCode != null && getView() != null) {
            // Skips adding when a child is already there, either restored by the child fragment
            // manager or added by an earlier call. This keeps each container to a single child.
            if (getChildFragmentManager().findFragmentById(R.id.hk_content) == null) {
                // The network callback may run after state was saved, when a plain commit would
                // throw.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.hk_content, getFragmentComponents(mQrCode).newFragment(), null)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Override this method to handle qr loading errors. */
    protected boolean onQrLoadError(RpError error) {
        // The inherited onError gets the first chance. Otherwise an error dialog is shown, so the
        // method always returns true.
        if (onError(error)) {
            return true;
        }

        showErrorMessage(DLG_TAG_QR_CODE_LOAD_ERROR, error);
        return true;
    }

    protected FragmentComponents getFragmentComponents(HkQrCode qrCode) {
        // A code with no type or no object still gets components built from the code alone.
        if (TextUtils.isEmpty(qrCode.getObjectType()) || qrCode.getObject() == null) {
            return AppController.getFragmentComponents(536870924, qrCode);
        }

        FragmentComponents components;
        switch (qrCode.getObjectType()) {
            case "asset":
                components = AppController.getFragmentComponents(536870922,
                        ((Asset) qrCode.getObject()).getId(), qrCode);
                break;
            case "shop":
                components = AppController.getFragmentComponents(545259522,
                        ((ShopInfo) qrCode.getObject()).getShop(), qrCode);
                break;
            default:
                // An unrecognised type falls back to a bare Fragment with null as the second
                // argument.
                components = new FragmentComponents(Fragment.class, null);
        }
        return components;
    }
}
