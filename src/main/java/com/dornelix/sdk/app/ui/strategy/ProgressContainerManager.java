package com.dornelix.sdk.app.ui.strategy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Switches a screen between its progress view and its content view, both found by id in the
 * controller.
 */
public class ProgressContainerManager extends BaseViewLifeCycleObserver {

    private static final String SAVED_PROGRESS_VIEW_ID = "ProgressContainerManager.SAVED_PROGRESS_VIEW_ID";
    private static final String SAVED_CONTENT_VIEW_ID = "ProgressContainerManager.SAVED_CONTENT_VIEW_ID";

    private int mProgressViewId;
    private int mContentViewId;

    public ProgressContainerManager() {
    }

    public ProgressContainerManager(String tag, int progressViewId, int contentViewId) {
        super(tag);
        mProgressViewId = progressViewId;
        mContentViewId = contentViewId;
    }

    @Override
    public void saveState(@NonNull ViewController controller, @NonNull Bundle outState) {
        super.saveState(controller, outState);
        outState.putInt(SAVED_PROGRESS_VIEW_ID, mProgressViewId);
        outState.putInt(SAVED_CONTENT_VIEW_ID, mContentViewId);
    }

    @Override
    public void restoreState(@NonNull ViewController controller, @NonNull Bundle savedInstanceState) {
        super.restoreState(controller, savedInstanceState);
        mProgressViewId = savedInstanceState.getInt(SAVED_PROGRESS_VIEW_ID);
        mContentViewId = savedInstanceState.getInt(SAVED_CONTENT_VIEW_ID);
    }

    /**
     * Shows the content and hides the progress.
     */
    public void showContent(boolean animated) {
        setShown(mContentViewId, true, animated);
        setShown(mProgressViewId, false, animated);
    }

    /**
     * Shows the progress and hides the content.
     */
    public void hideContent(boolean animated) {
        setShown(mProgressViewId, true, animated);
        setShown(mContentViewId, false, animated);
    }

    private void setShown(int viewId, boolean shown, boolean animated) {
        View view = getController() != null ? getController().findViewById(viewId) : null;
        if (view != null && (view.getVisibility() == View.VISIBLE) != shown) {
            if (animated) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
                        shown ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
