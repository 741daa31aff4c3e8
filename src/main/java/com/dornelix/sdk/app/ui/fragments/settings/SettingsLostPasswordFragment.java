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
 * Asks the server to send a new password to the e-mail given ({@link #ARG_EMAIL} fills it in).
 */
public class SettingsLostPasswordFragment extends BaseFragment {

    /**
     * String: the e-mail shown at start.
     */
    public static final String ARG_EMAIL = "SettingsLostPasswordFragment.ARG_EMAIL";

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_settings_lost_password;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_lost_password);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && getArguments() != null) {
            setTextIfExists(R.id.hk_edtEmail, getArguments().getString(ARG_EMAIL));
        }
        view.findViewById(R.id.hk_btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String email = ((TextView) findViewById(R.id.hk_edtEmail)).getText().toString().trim();
        showProgressDialog();
        HonkioApi.userLostPassword(email, 0, finishWithMessage(R.string.settings_lost_password_sent));
    }
}
