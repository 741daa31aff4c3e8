package com.dornelix.sdk.app.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;

/**
 * The active user's first name, last name and e-mail; the save button sends them to the server.
 */
public class SettingsUserFragment extends BaseFragment {

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_settings_user;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_user);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        User user = HonkioApi.getActiveUser();
        if (savedInstanceState == null && user != null) {
            setTextIfExists(R.id.hk_edtFirstName, user.getFirstName());
            setTextIfExists(R.id.hk_edtLastName, user.getLastName());
            setTextIfExists(R.id.hk_edtEmail, user.getEmail());
        }
        view.findViewById(R.id.hk_btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        User user = new User();
        user.setFirstName(textOf(R.id.hk_edtFirstName));
        user.setLastName(textOf(R.id.hk_edtLastName));
        user.setEmail(textOf(R.id.hk_edtEmail));
        showProgressDialog();
        HonkioApi.userSetData(user, 0, finishWithMessage(R.string.settings_user_saved));
    }

    private String textOf(int viewId) {
        return ((TextView) findViewById(viewId)).getText().toString().trim();
    }
}
