/*
 * Lets the user set a new password. onViewCreated hides the old-password field when ARG_IGNORE_OLD
 * is set, and the save button sends the field texts to the password-change request with a progress
 * dialog up. The request's callback comes from finishWithMessage, given the success message
 * resource.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;

/**
 * Changes the user's password: the old password (unless {@link #ARG_IGNORE_OLD}) and the new one
 * are sent to the server, which checks the old one.
 */
public class SettingsChangePasswordFragment extends BaseFragment {

    /**
     * boolean: true hides the old password and sends none.
     */
    public static final String ARG_IGNORE_OLD = "SettingsChangePasswordFragment.ARG_IGNORE_OLD";

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_settings_password;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_change_password);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setVisibilityIfExists(R.id.hk_edtOldPassword, isIgnoreOld() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.hk_btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private boolean isIgnoreOld() {
        // Missing arguments and a missing key both read as false, so by default the old password
        // is asked for.
        return getArguments() != null && getArguments().getBoolean(ARG_IGNORE_OLD, false);
    }

    private void save() {
        // With ARG_IGNORE_OLD the old password is sent as null instead of the hidden field's text;
        // the new password is sent as typed, even when empty.
        String oldPassword = isIgnoreOld() ? null : textOf(R.id.hk_edtOldPassword);
        showProgressDialog();
        HonkioApi.userChangePassword(oldPassword, textOf(R.id.hk_edtNewPassword), 0, finishWithMessage(R.string.settings_password_changed));
    }

    private String textOf(int viewId) {
        return ((TextView) findViewById(viewId)).getText().toString();
    }
}
