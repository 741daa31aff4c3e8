/*
 * Saves password changes through the settings screen and checks the password the server stores for
 * Anna. The first test sends a wrong old password and waits for the server's error text, then
 * retries with the right one. The second test opens the screen from an intent that hides the
 * old-password field.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import android.view.View;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.activities.BaseActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SettingsChangePasswordFragmentTest extends SettingsTestSupport {

    @Test
    public void aWrongOldPasswordGetsTheServersErrorTheRightOneChangesIt() throws Exception {
        openSettings();
        open(R.id.hk_btnChangePassword, SettingsChangePasswordFragment.class);
        host.type(R.id.hk_edtOldPassword, "not-the-password");
        host.type(R.id.hk_edtNewPassword, "anna-pass-2");
        host.click(R.id.hk_btnSave);
        host.runUntil(() -> host.describe().contains("Wrong password"));
        // The refused attempt leaves the stored password unchanged.
        assertEquals(ANNA_PASSWORD, anna().getString("password"));

        // Only the old password is retyped. The new-password field still holds anna-pass-2 from
        // the first attempt.
        host.type(R.id.hk_edtOldPassword, ANNA_PASSWORD);
        host.click(R.id.hk_btnSave);
        host.runUntil(() -> host.dialog(BaseActivity.DLG_TAG_FINISH) != null);
        assertEquals("anna-pass-2", anna().getString("password"));
    }

    @Test
    public void ignoringTheOldPasswordNeitherAsksNorSendsIt() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        // Opens the screen directly from AppController's intent, with true as its second argument,
        // rather than through Settings.
        host.start(AppController.getIntent(541065224, true));
        // The old-password field is hidden, and the save below succeeds with only the new
        // password.
        assertEquals(View.GONE, host.top().findViewById(R.id.hk_edtOldPassword).getVisibility());
        host.type(R.id.hk_edtNewPassword, "anna-pass-3");
        host.click(R.id.hk_btnSave);
        host.runUntil(() -> host.dialog(BaseActivity.DLG_TAG_FINISH) != null);
        assertEquals("anna-pass-3", anna().getString("password"));
    }
}
