/*
 * Opens each settings entry in turn and goes back to the settings screen after each one.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import android.support.v4.app.Fragment;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.fragments.BaseAboutFragment;

import org.junit.Test;

public class SettingsFragmentTest extends SettingsTestSupport {

    @Test
    public void settingsActionOpensSettingsAndEachEntryItsScreen() throws Exception {
        openSettings();
        // Pairs with screens by index: entry i must open a fragment of class screens[i], so both
        // arrays must keep the same order and length.
        int[] entries = {R.id.hk_btnAccounts, R.id.hk_btnUser, R.id.hk_btnChangePassword, R.id.hk_btnLostPassword,
                R.id.hk_btnChangePin, R.id.hk_btnLogs, R.id.hk_btnAbout};
        Class<?>[] screens = {SettingsAccountsListFragment.class, SettingsUserFragment.class,
                SettingsChangePasswordFragment.class, SettingsLostPasswordFragment.class, SettingsChangePinFragment.class,
                SettingsLogsListFragment.class, BaseAboutFragment.class};
        for (int i = 0; i < entries.length; i++) {
            open(entries[i], screens[i]);
            // Back must return to SettingsFragment before the next entry can be clicked.
            host.back();
            host.runUntil(() -> host.fragment(SettingsFragment.class) != null);
        }
    }
}
