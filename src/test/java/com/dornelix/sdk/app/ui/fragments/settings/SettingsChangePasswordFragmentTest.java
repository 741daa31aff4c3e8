package com.dornelix.sdk.app.ui.fragments.settings;

import com.dornelix.sdk.app.R;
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
        assertEquals(ANNA_PASSWORD, anna().getString("password"));

        host.type(R.id.hk_edtOldPassword, ANNA_PASSWORD);
        host.click(R.id.hk_btnSave);
        host.runUntil(() -> host.dialog(BaseActivity.DLG_TAG_FINISH) != null);
        assertEquals("anna-pass-2", anna().getString("password"));
    }
}
