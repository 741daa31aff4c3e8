package com.dornelix.sdk.app.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;

/**
 * Base of all dialogs. Button and item clicks and the dismissal are reported, with the dialog and
 * its tag, to the host: the parent BaseFragment when shown in a child fragment manager, otherwise
 * the BaseActivity.
 */
public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * @param allowStateLoss true to show it even after the host saved its state, e.g. from a
     *                       request callback
     */
    public void show(FragmentManager manager, String tag, boolean allowStateLoss) {
        if (allowStateLoss) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            show(manager, tag);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment parent = getParentFragment();
        Activity activity = getActivity();
        if (parent instanceof BaseFragment) {
            ((BaseFragment) parent).onClickDialog(this, which);
        } else if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onClickDialog(this, which);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // No activity means the dialog is torn down with its host (e.g. on rotation): not reported.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof BaseFragment) {
            ((BaseFragment) parent).onDismissDialog(this);
        } else if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onDismissDialog(this);
        }
    }
}
