/*
 * Changes the PIN when the save button is pressed. The new PIN must be non-empty and changePin
 * must accept the old PIN; then a PIN already saved in the API preferences is overwritten through
 * PinStorage and a success message is shown under the finishing dialog tag. Otherwise an
 * invalid-PIN message is shown.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;
import com.dornelix.sdk.app.utils.PinStorage;

/**
 * Changes the PIN of the login session when the old PIN is right. A PIN saved for the next start
 * ("pin" in the API preferences) is replaced by the new one.
 */
public class SettingsChangePinFragment extends BaseFragment {

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_settings_pin;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_change_pin);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.hk_btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String newPin = ((TextView) findViewById(R.id.hk_edtNewPin)).getText().toString();
        // An empty new PIN short-circuits the check, so changePin is never called for it and the
        // invalid-PIN message is shown.
        if (!newPin.isEmpty() && HonkioApi.changePin(((TextView) findViewById(R.id.hk_edtOldPin)).getText().toString(), newPin)) {
            SharedPreferences preferences = HonkioApi.getApiPreferences();
            // Only a PIN that was saved before is replaced; when none is stored, the new PIN is
            // not saved.
            if (preferences.contains("pin")) {
                PinStorage.save(preferences, newPin);
            }
            showMessage(BaseActivity.DLG_TAG_FINISH, 0, R.string.settings_pin_changed);
        } else {
            showMessage(null, 0, R.string.dlg_pin_invalid_message);
        }
    }
}
