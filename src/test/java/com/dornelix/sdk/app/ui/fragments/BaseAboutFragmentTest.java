/*
 * Opens the about screen from settings and checks the app name and version text it shows.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.view.View;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.fragments.settings.SettingsTestSupport;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BaseAboutFragmentTest extends SettingsTestSupport {

    @Test
    public void showsTheAppsNameAndVersion() throws Exception {
        openSettings();
        // open takes the about button id and returns the BaseAboutFragment shown for it.
        View screen = open(R.id.hk_btnAbout, BaseAboutFragment.class).getView();
        assertEquals("MePay", text(screen, R.id.hk_txtAppName));
        assertEquals("Version 1.0", text(screen, R.id.hk_txtVersion));
    }
}
