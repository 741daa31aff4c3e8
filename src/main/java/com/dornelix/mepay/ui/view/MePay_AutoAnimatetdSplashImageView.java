/*
 * Splash image that plays its AnimationDrawable in timed bursts instead of continuously. A starter
 * runnable restarts it from frame 0 and schedules a stopper 2450 ms later; the stopper stops it,
 * rewinds to frame 0 and schedules the starter 1600 ms later, giving a cycle of 4050 ms. Detaching
 * the view ends the loop.
 */
package com.dornelix.mepay.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class MePay_AutoAnimatetdSplashImageView extends MePay_AutoAnimatedImageView {

    /**
     * Once set, neither runnable touches the drawable or posts the other, so the starter/stopper
     * chain ends at its next step.
     */
    private boolean isDetached = false;

    public MePay_AutoAnimatetdSplashImageView(Context context) {
        super(context);
    }

    public MePay_AutoAnimatetdSplashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MePay_AutoAnimatetdSplashImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MePay_AutoAnimatetdSplashImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        // Instead of starting at once, the first cycle begins after 500 ms. The starter and
        // stopper then keep rescheduling each other, as one chain: a running one is dropped.
        removeCallbacks(mAnimationStarter);
        removeCallbacks(mAnimationStopper);
        postDelayed(mAnimationStarter, 500);
    }

    private Runnable mAnimationStarter = new Runnable() {
        @Override
        public void run() {
            final Drawable drawable = getDrawable();
            if(!isDetached && drawable != null && drawable instanceof AnimationDrawable){
                ((AnimationDrawable)drawable).selectDrawable(0);
                ((AnimationDrawable)drawable).start();

                // Running time of one burst: 1450 + 1000 = 2450 ms before the stopper runs.
                postDelayed(mAnimationStopper, 1450 + 1000);
            }
        }
    };

    private Runnable mAnimationStopper = new Runnable() {
        @Override
        public void run() {
            final Drawable drawable = getDrawable();
            if(!isDetached && drawable != null && drawable instanceof AnimationDrawable){
                ((AnimationDrawable)drawable).stop();
                ((AnimationDrawable)drawable).selectDrawable(0);

                // Pause between bursts: 1000 + 600 = 1600 ms, with the first frame shown.
                postDelayed(mAnimationStarter, 1000 + 600);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
    }
}
