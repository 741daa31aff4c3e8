package com.dornelix.sdk.app.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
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
        HonkioApi.userSetData(user, 0, new RequestCallback<User>() {
            @Override
            public boolean onComplete(Response<User> response) {
                if (!response.isStatusAccept()) {
                    return onError(response.getAnyError());
                }
                dismissProgressDialog();
                if (isAdded()) {
                    showMessage(BaseActivity.DLG_TAG_FINISH, 0, R.string.settings_user_saved);
                }
                return true;
            }

            @Override
            public boolean onError(RpError error) {
                dismissProgressDialog();
                if (isAdded() && !SettingsUserFragment.this.onError(error)) {
                    showErrorMessage(null, error);
                }
                return true;
            }
        });
    }

    private String textOf(int viewId) {
        return ((TextView) findViewById(viewId)).getText().toString().trim();
    }
}
