/*
 * Sends a lost-password request from settings for an email other than the logged-in user's.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SettingsLostPasswordFragmentTest extends SettingsTestSupport {

    @Test
    public void sendsTheRequestForTheEmailGiven() throws Exception {
        openSettings();
        // The email field starts filled with Anna's address.
        assertEquals(ANNA, text(open(R.id.hk_btnLostPassword, SettingsLostPasswordFragment.class).getView(), R.id.hk_edtEmail));
        host.type(R.id.hk_edtEmail, BEN);
        host.click(R.id.hk_btnSend);
        host.runUntil(() -> host.dialog(BaseActivity.DLG_TAG_FINISH) != null);
        // The server's first lost-password entry must name Ben's user id, not Anna's.
        JSONObject request = server.state().getJSONArray("lost_passwords").getJSONObject(0);
        assertEquals("user-ben", request.getString("user"));
    }
}
