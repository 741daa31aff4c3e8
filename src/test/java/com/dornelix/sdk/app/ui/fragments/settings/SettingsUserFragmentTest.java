/*
 * Edits Anna's profile from settings and checks the saved record on the server.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import android.view.View;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.BaseActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SettingsUserFragmentTest extends SettingsTestSupport {

    @Test
    public void showsTheUsersNameAndEmailAndSavesAChange() throws Exception {
        openSettings();
        View screen = open(R.id.hk_btnUser, SettingsUserFragment.class).getView();
        assertEquals("Anna", text(screen, R.id.hk_edtFirstName));
        assertEquals("Virtanen", text(screen, R.id.hk_edtLastName));
        assertEquals(ANNA, text(screen, R.id.hk_edtEmail));
        // Only the last name changes. The assertions below check that the server's first_name is
        // still Anna.
        host.type(R.id.hk_edtLastName, "Lahtinen");
        host.click(R.id.hk_btnSave);
        host.runUntil(() -> host.dialog(BaseActivity.DLG_TAG_FINISH) != null);
        assertEquals("Lahtinen", anna().getString("last_name"));
        assertEquals("Anna", anna().getString("first_name"));
    }
}
