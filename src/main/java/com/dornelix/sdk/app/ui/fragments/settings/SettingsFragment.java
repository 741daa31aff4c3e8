package com.dornelix.sdk.app.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.activities.SingleFragmentActivity;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;

/**
 * The settings menu: each entry opens its screen through the screen's id (accounts, user data,
 * password, lost password, PIN, about) or, for the API logs, the logs list itself.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private static final int[] ENTRIES = {R.id.hk_btnAccounts, R.id.hk_btnUser, R.id.hk_btnChangePassword,
            R.id.hk_btnLostPassword, R.id.hk_btnChangePin, R.id.hk_btnLogs, R.id.hk_btnAbout};

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_settings;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_title);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int id : ENTRIES) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hk_btnAccounts) {
            startActivity(AppController.getIntent(541065218));
        } else if (id == R.id.hk_btnUser) {
            startActivity(AppController.getIntent(541065222));
        } else if (id == R.id.hk_btnChangePassword) {
            startActivity(AppController.getIntent(541065224));
        } else if (id == R.id.hk_btnLostPassword) {
            User user = HonkioApi.getActiveUser();
            startActivity(AppController.getIntent(541065225, user != null ? user.getEmail() : null));
        } else if (id == R.id.hk_btnChangePin) {
            startActivity(AppController.getIntent(541065226));
        } else if (id == R.id.hk_btnLogs) {
            startActivity(SingleFragmentActivity.newIntent(getContext(), getString(R.string.settings_logs),
                    SettingsLogsListFragment.class, null));
        } else if (id == R.id.hk_btnAbout) {
            startActivity(AppController.getIntent(536870919));
        }
    }
}
