/*
 * Wraps the platform's indeterminate progress dialog in a DialogFragment so it is restored and
 * reported like the other dialogs. The title and message are null when their arguments are absent.
 */
package com.dornelix.sdk.app.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Indeterminate progress with an optional title and message.
 */
public class ProgressDialog extends BaseDialogFragment {

    public static final String ARG_TITLE = "ProgressDialog.ARG_TITLE";
    public static final String ARG_MESSAGE = "ProgressDialog.ARG_MESSAGE";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setTitle(args.getString(ARG_TITLE));
        dialog.setMessage(args.getString(ARG_MESSAGE));
        return dialog;
    }
}
