/*
 * Shows a PIN entry screen whose message depends on the reason int in the arguments, and returns
 * the PIN through the activity's result. A cancelled result carrying the reason is set as soon as
 * the view exists, so any exit before OK still reports the reason. OK overwrites that result with
 * RESULT_OK, the PIN, the reason and the gaps between text changes, then finishes. The text
 * watcher keeps the timing state that the OK handler reads: the time of the last change and the
 * list of gaps.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dornelix.sdk.api.model.process.PinReason;
import com.dornelix.sdk.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the PIN for the reason in {@link #EXTRA_REASON} (a {@link PinReason}). OK, enabled once
 * {@value #PIN_LENGTH} digits are typed, finishes the screen with RESULT_OK and an Intent holding
 * the PIN, the reason and the delays (ms) between the typed digits. Leaving the screen otherwise
 * gives RESULT_CANCELED with an Intent holding the reason.
 */
public class PinFragment extends BaseFragment {

    public static final String EXTRA_PIN = "PinFragment.EXTRA_PIN";
    public static final String EXTRA_REASON = "PinFragment.EXTRA_REASON";
    public static final String EXTRA_DELAYS = "PinFragment.EXTRA_DELAYS";

    /**
     * OK is enabled only at exactly this length; text that is shorter or longer disables it.
     */
    private static final int PIN_LENGTH = 4;

    /**
     * Milliseconds between successive text changes, in order, with one entry fewer than there are
     * changes. For example, changes at 1000, 1300 and 1750 ms give [300, 450]. Deletions count as
     * changes, and the list is never cleared.
     */
    private final List<Long> mDelays = new ArrayList<>();
    /**
     * Time of the latest text change from elapsedRealtime; 0 means no change yet, so the first
     * change adds no gap.
     */
    private long mLastInputTime;

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_pin;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.pin_title);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before any input so that pressing back, or any other exit, yields RESULT_CANCELED
        // with the reason.
        getActivity().setResult(Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_REASON, getReason()));
        setTextIfExists(R.id.hk_txtMessage, getString(getMessageId(getReason())));

        final TextView pinView = (TextView) view.findViewById(R.id.hk_edtPin);
        final View okButton = view.findViewById(R.id.hk_btnOk);
        okButton.setEnabled(false);
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // elapsedRealtime is monotonic, so the gaps are unaffected by changes to the wall
                // clock.
                long now = SystemClock.elapsedRealtime();
                if (mLastInputTime != 0) {
                    mDelays.add(now - mLastInputTime);
                }
                mLastInputTime = now;
            }

            @Override
            public void afterTextChanged(Editable s) {
                okButton.setEnabled(s.length() == PIN_LENGTH);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the gaps into a long[] for the EXTRA_DELAYS extra.
                long[] delays = new long[mDelays.size()];
                for (int i = 0; i < delays.length; i++) {
                    delays[i] = mDelays.get(i);
                }
                getActivity().setResult(Activity.RESULT_OK, new Intent()
                        .putExtra(EXTRA_PIN, pinView.getText().toString())
                        .putExtra(EXTRA_REASON, getReason())
                        .putExtra(EXTRA_DELAYS, delays));
                finish();
            }
        });
    }

    private int getReason() {
        // 0 when there are no arguments or no EXTRA_REASON key in them.
        return getArguments() != null ? getArguments().getInt(EXTRA_REASON) : 0;
    }

    private static int getMessageId(int reason) {
        // Any reason other than NEW, REENTER and PURCHASE shows the timeout message.
        switch (reason) {
            case PinReason.NEW:
                return R.string.pin_message_new;
            case PinReason.REENTER:
                return R.string.pin_message_reenter;
            case PinReason.PURCHASE:
                return R.string.pin_message_purchase;
            default:
                return R.string.pin_message_timeout;
        }
    }
}
