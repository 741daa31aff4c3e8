/*
 * Runs an account-creation flow for a card account inside a web view. The fragment creates an
 * AccountCreationProcessModel with itself as the callback, and the model reports back through
 * onComplete, handlePending and onError. A pending response flagged for verification loads the
 * response URL in the web view, and each page-load callback asks the model to check its status,
 * which moves the flow toward completion or an error. The model's state is kept across recreation
 * in the saved-instance bundle, and the process is aborted only when the activity is really
 * finishing.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.process.user.AccountCreationProcessModel;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.fragments.WebViewFragment;

public class SettingsAccountAddCreditCardFragment extends WebViewFragment implements AccountCreationProcessModel.Callback {

    /**
     * Bundle key under which the model's own saved bundle is nested inside the fragment's state.
     */
    private static final String SAVED_MODEL = "UserLoginProcessModel" + ".SAVED_MODEL";

    /** Account type CREDITCARD */
    private static final String CARD_TYPE = "CREDITCARD";

    /** @see AccountCreationProcessModel */
    private AccountCreationProcessModel mModel;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.screen_title_add_creditcard);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create creation process.
        mModel = new AccountCreationProcessModel(this, zeroAccount());

        // Restore state or start creation.
        if (savedInstanceState != null) {
            // On recreation the new model is filled from its saved bundle instead of being started
            // again, so a process already under way goes on rather than starting over.
            mModel.restoreInstanceState(getActivity().getApplicationContext(), savedInstanceState.getBundle
                    (SAVED_MODEL));
        }
        else {
            mModel.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mModel is null after onDestroy, so state is saved only while a model exists.
        if (mModel != null) {
            outState.putBundle(SAVED_MODEL, mModel.saveInstanceState());
        }
    }

    @Override
    public void onPageLoaded(String url) {
        // If creation was started, get current status.
        if (this.mModel != null) {
            // Until onViewCreated has built the model, page loads trigger no status check.
            this.mModel.checkStatus();
        }
    }

    @Override
    public void onDestroy() {
        // Cancel process on screen close.
        if (this.mModel != null && getActivity().isFinishing()) {
            // When the activity is not finishing, for example when it is recreated on a
            // configuration change, the process is left running so the restored model can carry it
            // on.
            this.mModel.abort();
        }
        this.mModel = null;

        super.onDestroy();
    }

    @Override
    public boolean onComplete(UserAccount userAccount) {
        // Callbacks can arrive after the fragment is detached, when getActivity() may return null;
        // in that case no result is set and no dialog is shown.
        if (isAdded()) {
            Intent data = new Intent();
            data.putExtra("Extra_USER_ACCOUNT", userAccount);
            getActivity().setResult(Activity.RESULT_OK, data);

            // The result intent is set before the dialog appears, so it is already in place
            // whenever the activity finishes.
            showMessage("BaseActivity.DLG_TAG_FINISH", R.string.pay_creditcard_add_dlg_accept_title, R.string
                    .pay_creditcard_add_dlg_accept_message);
        }
        return false;
    }

    @Override
    public boolean handlePending(Response<?> r) {
        if (r.hasPending("creditcardverify") || r.hasPending("seitatechverify")) {
            // If we have a pending verification URL - show it
            loadUrl(r.getUrl());
            return true;
        }
        else {
            // Else - cancel process and report error.
            if (this.mModel != null) {
                this.mModel.abort();
            }
            // onError always returns true, so this method returns true on both branches.
            return onError(RpError.UNKNOWN);
        }
    }

    @Override
    public boolean onError(RpError error) {
        if (isAdded()) {
            switch (error.code) {
                // Each listed code gets its own dialog, and any other code falls through to the
                // default branch.
                case 55001:
                    showMessage("BaseActivity.DLG_TAG_FINISH", R.string.dlg_need_verify_email_title, R.string
                            .dlg_need_verify_email_message);
                    break;
                case -994:
                    // With no connection, -994 goes to the base handling instead of the
                    // invalid-PIN message.
                    if (HonkioApi.isConnected()) {
                        showMessage("BaseActivity.DLG_TAG_FINISH", 0, R.string.dlg_pin_invalid_message);
                    }
                    else {
                        super.onError(error);
                    }
                    break;
                case -990:
                    showMessage("BaseActivity.DLG_TAG_FINISH", R.string.dlg_unsuported_account_title, R.string
                            .dlg_unsuported_account_message);
                    break;
                case -995:
                    // -995 closes the screen without showing a dialog.
                    getActivity().finish();
                    break;
                default:
                    // The base class gets the first chance, and the failure dialog appears only if
                    // it did not handle the error.
                    if (!super.onError(error)) {
                        showErrorMessageAndFinish(error);
                    }
            }
        }
        return true;
    }

    private void showErrorMessageAndFinish(RpError error) {
        showErrorMessage("BaseActivity.DLG_TAG_FINISH", error, R.string.pay_creditcard_add_dlg_failed_title, R.string
                .pay_creditcard_add_dlg_failed_message);
    }

    protected UserAccount zeroAccount() {
        // Account handed to the model at start, with type CREDITCARD and "0" as its second
        // argument; it is protected so a subclass can supply another.
        return new UserAccount(CARD_TYPE, "0");
    }
}
