/*
 * Hosts a circular progress bar, a message, an amount line and a thanks image for a payment
 * screen, and leaves the meaning of each step to subclasses. The base setStep only records the
 * step. Subclasses override it to move the bar and swap texts, using the show and hide helpers
 * here. The current step is saved in the instance state and replayed in onViewCreated, so a
 * recreated screen returns to the same step without animating.
 */
package com.dornelix.mepay.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.dornelix.mepay.R;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;
import com.dornelix.sdk.app.utils.FragmentUtils;

public abstract class CircularPaymentProgressFragment extends BaseFragment {

    /**
     * Bundle key for the current step, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String SAVED_STEP = "VendingShopFragment.SAVED_STEP";
    /**
     * Negative, so it cannot collide with the positive step numbers that subclasses count up from
     * STEP_STARTING.
     */
    protected static final int STEP_ERROR = -1;
    protected static final int STEP_STARTING = 1;


    private CircleProgressView mProgressView;
    private TextView mTxtMessage;
    private TextView mTxtAmount;
    private View mImgThanks;

    /**
     * Last step passed to setStep, including STEP_ERROR, so a screen in the error state is
     * restored as an error after recreation.
     */
    private int mCurrentStep;

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.fragment_vending_process;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Shop shop = FragmentUtils.getShop(this);

        ((TextView) view.findViewById(R.id.hk_txtShopName)).setText(shop.getName());

        mProgressView = (CircleProgressView) view.findViewById(R.id.hk_progress);
        mTxtMessage = (TextView) view.findViewById(R.id.hk_txtMessage);
        mTxtAmount = (TextView) view.findViewById(R.id.hk_txtAmount);
        mImgThanks = view.findViewById(R.id.imgThanks);

        // A bundle without the key also falls back to STEP_STARTING.
        if (savedInstanceState != null) {
            mCurrentStep = savedInstanceState.getInt(SAVED_STEP, STEP_STARTING);
        } else {
            mCurrentStep = STEP_STARTING;
        }

        // Dispatches to the subclass override. Animation runs only on a fresh start; a restored
        // screen jumps straight to its saved state.
        setStep(mCurrentStep, savedInstanceState == null);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_STEP, mCurrentStep);
    }

    /**
     * Overrides call this first so the step is stored before they update the views.
     */
    protected void setStep(int step, boolean animated) {
        mCurrentStep = step;
    }

    protected void setProgress(float value, boolean animated) {
        if (animated) {
            mProgressView.setValueAnimated(value);
        } else {
            mProgressView.setValue(value);
        }
    }

    protected void showAmountText(String text) {
        if (mTxtAmount != null) {
            if (text != null) {
                mTxtAmount.setText(text);
                mTxtAmount.setVisibility(View.VISIBLE);
            } else {
                mTxtAmount.setVisibility(View.GONE);
            }
        }

    }

    protected void showMessageText(int resId) {
        showMessageText(getString(resId));
    }

    /**
     * Any message hides the thanks image first. A null text hides the message view instead of
     * showing empty text.
     */
    protected void showMessageText(String text) {
        hideThanks();
        if (mTxtMessage != null) {
            if (text != null) {
                mTxtMessage.setText(text);
                mTxtMessage.setVisibility(View.VISIBLE);
            } else {
                mTxtMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passing null hides both the message and the thanks image. The thanks image is then made
     * visible and fades in with the amount line while the message fades out.
     */
    protected void showThanks() {
        showMessageText((String) null);
        if (mImgThanks != null) {
            mImgThanks.setVisibility(View.VISIBLE);
            mTxtMessage.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            mImgThanks.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            mTxtAmount.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
    }

    protected void hideThanks() {
        if (mImgThanks != null) {
            mImgThanks.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped once the fragment is detached, because getString needs an attached context.
     * Otherwise it replaces the message, hides the amount, turns the bar red and fills it to 100.
     */
    protected void showError(boolean animated) {
        if (!isAdded()) {
            return;
        }

        showMessageText(getString(R.string.vending_process_operation_stoped_message));
        showAmountText(null);
        mProgressView.setBarColor(Color.RED);
        setProgress(100f, animated);
    }
}
