/*
 * Changes the PIN from settings. A wrong old PIN must show the invalid-PIN message; with the right
 * one the change finishes. After restartApp, HonkioApi's active connection must be valid.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.BaseActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class SettingsChangePinFragmentTest extends SettingsTestSupport {

    @Test
    public void aWrongOldPinIsRefusedWithTheRightOneTheNextStartTakesTheNewPin() throws Exception {
        openSettings();
        open(R.id.hk_btnChangePin, SettingsChangePinFragment.class);
        host.type(R.id.hk_edtOldPin, "9999");
        host.type(R.id.hk_edtNewPin, "5678");
        host.click(R.id.hk_btnSave);
        host.runUntil(() -> host.describe().contains("The PIN is not valid."));

        // The new PIN 5678 typed earlier stays in its field, so only the old PIN is corrected.
        host.type(R.id.hk_edtOldPin, PIN);
        host.click(R.id.hk_btnSave);
        host.runUntil(() -> host.dialog(BaseActivity.DLG_TAG_FINISH) != null);
        restartApp();
        assertTrue(HonkioApi.getActiveConnection().isValid());
    }
}
