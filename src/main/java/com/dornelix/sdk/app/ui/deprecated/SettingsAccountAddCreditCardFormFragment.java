/*
 * On Save it reads the trimmed card number and starts an AccountCreationProcessModel for a
 * CREDITCARD account with the payment check off, under a progress dialog. The model then calls
 * back onComplete or onError. On success the fragment sets RESULT_OK with the account under
 * "Extra_USER_ACCOUNT" and shows a message tagged DLG_TAG_FINISH. On failure it shows an error
 * dialog unless the base fragment handles the error. Each callback first dismisses the progress
 * dialog and skips UI work when the fragment is no longer added.
 */
package com.dornelix.sdk.app.ui.deprecated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.process.user.AccountCreationProcessModel;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;

/**
 * Adds a credit card typed in a form, for servers whose info carries credit-call info (the server
 * checks the card itself): the card number becomes a CREDITCARD account through an
 * AccountCreationProcessModel, and the created account is reported back to the calling activity.
 *
 * @deprecated servers check cards on their own verification pages, see
 * {@link com.dornelix.sdk.app.ui.fragments.settings.SettingsAccountAddCreditCardFragment}.
 */
@Deprecated
public class SettingsAccountAddCreditCardFormFragment extends BaseFragment implements AccountCreationProcessModel.Callback {

    private AccountCreationProcessModel mModel;

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_settings_card_form;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.screen_title_add_creditcard);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.hk_btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is only trimmed here and not checked, so an empty field still starts
                // the process.
                String number = ((TextView) findViewById(R.id.hk_edtCardNumber)).getText().toString().trim();
                // Each tap makes a new model, and mModel keeps the latest one for onDestroy.
                mModel = new AccountCreationProcessModel(SettingsAccountAddCreditCardFormFragment.this,
                        UserAccount.Type.CREDITCARD, number);
                // With the check off, a pending response is not expected, and handlePending treats
                // one as an error.
                mModel.setPaymentCheckEnabled(false);
                showProgressDialog();
                mModel.start();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The model is aborted only when the activity is finishing; otherwise the reference is
        // just dropped.
        if (mModel != null && getActivity().isFinishing()) {
            mModel.abort();
        }
        mModel = null;
        super.onDestroy();
    }

    @Override
    public boolean onComplete(UserAccount account) {
        // Runs before the isAdded check, so the progress dialog is dismissed even when the
        // fragment has been detached.
        dismissProgressDialog();
        if (isAdded()) {
            // The result is set before the dialog tagged DLG_TAG_FINISH is shown, so it is already
            // in place whatever that dialog then does.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("Extra_USER_ACCOUNT", account));
            showMessage(BaseActivity.DLG_TAG_FINISH, R.string.pay_creditcard_add_dlg_accept_title,
                    R.string.pay_creditcard_add_dlg_accept_message);
        }
        return true;
    }

    @Override
    public boolean handlePending(Response<?> response) {
        // Not sent: the payment check is off.
        return onError(RpError.UNKNOWN);
    }

    @Override
    public boolean onError(RpError error) {
        dismissProgressDialog();
        // super.onError gets the first chance, and the generic failure dialog appears only when it
        // returns false.
        if (isAdded() && !super.onError(error)) {
            showErrorMessage(null, error, R.string.pay_creditcard_add_dlg_failed_title,
                    R.string.pay_creditcard_add_dlg_failed_message);
        }
        return true;
    }
}
