/*
 * QR scanner screen whose exits lead to the filtered shops list. Back, the discover button and
 * stopScanner all route through discover, which opens that list as the main screen with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.dornelix.mepay.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dornelix.mepay.R;
import com.dornelix.mepay.ui.activity.ShopsFilteredListActivity;
import com.dornelix.mepay.ui.activity.lco.CommonActivityLifeCycleObserver;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.fragments.QrScannerFragment;

public class ScannerFragment extends QrScannerFragment {

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.fragment_capture;
    }

    @Override
    public boolean onBackPressed() {
        // Non-modal: back opens the shops list and does not close this screen. Modal and attached:
        // back just closes it. Otherwise false is returned so the caller handles the press.
        if (!isModal()) {
            discover();
        } else if (isAdded()) {
            finish();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View button = view.findViewById(R.id.btnDiscover);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDiscoverClick(view);
                }
            });
        }
    }

    /**
     * Opens the shops list, then closes this screen. The view argument is not read, so null is
     * accepted.
     */
    public void onDiscoverClick(View view) {
        discover();
        finish();
    }

    @Override
    protected void stopScanner() {
        // Stopping the scanner is handled exactly like a discover click.
        onDiscoverClick(null);
    }

    private void discover() {
        Activity activity = getActivity();
        // Without an activity, nothing is started.
        if (activity != null) {
            Intent intent = new Intent(activity.getApplicationContext(), ShopsFilteredListActivity.class);
            intent.putExtra(BaseActivity.EXTRA_LCO, CommonActivityLifeCycleObserver.class);
            intent.putExtra(CommonActivityLifeCycleObserver.EXTRA_IS_MAIN, true);
            // If the shops list is already in the task, the activities above it are cleared
            // instead of a new copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
