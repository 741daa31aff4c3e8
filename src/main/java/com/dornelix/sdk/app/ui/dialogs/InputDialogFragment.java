package com.dornelix.sdk.app.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Asks for a line of text; read it with {@link #getText()} when the positive button is clicked.
 */
public class InputDialogFragment extends BaseDialogFragment {

    /** String resource id of the title, 0 for none. */
    public static final String ARG_TITLE = "InputDialogFragment.ARG_TITLE";
    /** String resource id of the message, 0 for none. */
    public static final String ARG_MESSAGE = "InputDialogFragment.ARG_MESSAGE";
    /** {@link InputType} flags of the field. */
    public static final String ARG_INPUT_TYPE = "InputDialogFragment.ARG_INPUT_TYPE";
    public static final String ARG_SHOW_KEYBOARD = "InputDialogFragment.ARG_SHOW_KEYBOARD";

    private EditText mEditText;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mEditText = new EditText(getActivity());
        // An id lets the field keep its text when the dialog is recreated.
        mEditText.setId(android.R.id.edit);
        mEditText.setInputType(args.getInt(ARG_INPUT_TYPE, InputType.TYPE_CLASS_TEXT));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(mEditText)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);
        if (args.getInt(ARG_TITLE) != 0) {
            builder.setTitle(args.getInt(ARG_TITLE));
        }
        if (args.getInt(ARG_MESSAGE) != 0) {
            builder.setMessage(args.getInt(ARG_MESSAGE));
        }
        AlertDialog dialog = builder.create();
        if (args.getBoolean(ARG_SHOW_KEYBOARD) && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    /**
     * @return the text entered, "" before the dialog is created.
     */
    public String getText() {
        return mEditText != null ? mEditText.getText().toString() : "";
    }
}
