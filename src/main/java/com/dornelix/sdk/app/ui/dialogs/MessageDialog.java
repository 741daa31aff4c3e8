/*
 * Builds an AlertDialog with the title and message strings from the arguments, then picks the
 * buttons from the ARG_BUTTONS variant or from three optional labels. Every button uses the
 * inherited listener, so a click goes to the host together with the dialog's tag.
 */
package com.dornelix.sdk.app.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.dornelix.sdk.app.R;

/**
 * Message with a title and up to three buttons. The buttons are either a variant from
 * {@link #ARG_BUTTONS} or the labels given in ARG_BUTTON_POSITIVE/NEGATIVE/NEUTRAL.
 */
public class MessageDialog extends BaseDialogFragment {

    public static final String ARG_TITLE = "MessageDialog.ARG_TITLE";
    public static final String ARG_MESSAGE = "MessageDialog.ARG_MESSAGE";
    /**
     * Read as an int; 0 or any value other than the two constants below selects the labels path.
     */
    public static final String ARG_BUTTONS = "MessageDialog.ARG_BUTTONS";
    public static final String ARG_BUTTON_POSITIVE = "MessageDialog.ARG_BUTTON_POSITIVE";
    public static final String ARG_BUTTON_NEGATIVE = "MessageDialog.ARG_BUTTON_NEGATIVE";
    public static final String ARG_BUTTON_NEUTRAL = "MessageDialog.ARG_BUTTON_NEUTRAL";

    /** Buttons OK and Cancel. */
    public static final int BUTTONS_OK_CANCEL = 2;
    /** Buttons Yes and No. */
    public static final int BUTTONS_YES_NO = 3;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE));
        // Example: ARG_BUTTONS = 1 matches neither case and falls through to default, where the
        // label arguments decide.
        switch (args.getInt(ARG_BUTTONS, 0)) {
            case BUTTONS_OK_CANCEL:
                builder.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, this);
                break;
            case BUTTONS_YES_NO:
                builder.setPositiveButton(R.string.hk_btn_yes, this).setNegativeButton(R.string.hk_btn_no, this);
                break;
            default:
                String positive = args.getString(ARG_BUTTON_POSITIVE);
                String negative = args.getString(ARG_BUTTON_NEGATIVE);
                String neutral = args.getString(ARG_BUTTON_NEUTRAL);
                // With no labels at all, the dialog still gets one OK button so it can be closed
                // with a button.
                if (positive == null && negative == null && neutral == null) {
                    builder.setPositiveButton(android.R.string.ok, this);
                } else {
                    // Labels left null are passed as null, and AlertDialog doesn't show a button
                    // without text, so only the given ones appear.
                    builder.setPositiveButton(positive, this).setNegativeButton(negative, this)
                            .setNeutralButton(neutral, this);
                }
                break;
        }
        return builder.create();
    }
}
