/*
 * Fills the about layout with the application label and the formatted versionName from the package
 * manager. setTextIfExists skips views the layout doesn't contain, so a layout without either id
 * still works.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dornelix.sdk.app.R;

/**
 * Shows the app's name (hk_txtAppName) and version (hk_txtVersion).
 */
public class BaseAboutFragment extends BaseFragment {

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_about;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_about);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // loadLabel returns the label resource, or the package name when there is none.
        setTextIfExists(R.id.hk_txtAppName, context.getApplicationInfo().loadLabel(context.getPackageManager()));
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The version string is formatted into about_version; a missing versionName is passed
            // on as null.
            setTextIfExists(R.id.hk_txtVersion, getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always found.
        }
    }
}
