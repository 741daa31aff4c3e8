package com.dornelix.sdk.app.ui.strategy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.utils.uri.UriHandler;

/**
 * Logic attached to a fragment or activity through ViewController. It receives that host's
 * lifecycle, menu, dialog, result and permission events.
 */
public interface ViewLifeCycleObserver {

    /**
     * Identifies the observer inside its controller for getLifeCycleObserver,
     * removeLifeCycleObserver(String) and parent links.
     */
    String getTag();

    /**
     * Links this observer to a parent by tag. PaymentViewStrategy and
     * UserAccountSelectionViewStrategy send results to the parent before trying the controller.
     */
    void setParentLifeCycleObserverTag(String tag);

    /**
     * @return parent {@code ViewLifeCycleObserver}.
     */
    @Nullable ViewLifeCycleObserver getParentLifeCycleObserver();

    String getParentLifeCycleObserverTag();

    /**
     * @return current {@code ViewController}
     */
    ViewController getController();

    /**
     * @return true if this {@code ViewLifeCycleObserver} is associated some {@code ViewController}
     */
    boolean isAttached();

    @Deprecated
    UriHandler getUriHandler(BaseActivity activity);

    void onAttachToController(@NonNull ViewController controller);

    void onDetachFromController(@NonNull ViewController controller);

    /**
     * Call, when view state need to be saved.
     * @param controller parent view controller.
     * @param outState is used for save fragment state.
     */
    void saveState(@NonNull ViewController controller, @NonNull Bundle outState);

    void restoreState(@NonNull ViewController controller, @NonNull Bundle savedInstanceState);

    /**
     * Every observer may receive results it did not request. Implementations check requestCode, as
     * PaymentViewStrategy and UserAccountSelectionViewStrategy do.
     */
    void onActivityResult(@NonNull ViewController controller, int requestCode, int resultCode, Intent data);

    void onWillCreate(@NonNull ViewController controller, @Nullable Bundle savedInstanceState);

    /**
     * Interface Lifecycle Event. Call from onCreate(Bundle savedInstanceState) of fragment or activity.
     * @param controller parent view controller.
     * @param savedInstanceState - state that may be saved or restore.
     */
    void onCreate(@NonNull ViewController controller, @Nullable Bundle savedInstanceState);

    /**
     * Interface Lifecycle Event. Call from onViewCreated() of fragment or activity.
     */
    void onViewCreated(@NonNull ViewController controller, @Nullable Bundle savedInstanceState);

    /**
     * Interface Lifecycle Event. Call from onStart() of fragment or activity.
     */
    void onStart(@NonNull ViewController controller);

    /**
     * Interface Lifecycle Event. Call from onStop() of fragment or activity.
     */
    void onStop(@NonNull ViewController controller);

    /**
     * Interface Lifecycle Event. Call from onResume() of fragment or activity.
     */
    void onResume(@NonNull ViewController controller);

    /**
     * Interface Lifecycle Event. Call from onPause() of fragment or activity.
     */
    void onPause(@NonNull ViewController controller);

    /**
     * Interface Lifecycle Event. Call from onDestroy() of fragment or activity.
     */
    void onDestroy(@NonNull ViewController controller);

    /**
     * @return true if event is handled. otherwise false.
     */
    boolean onCreateOptionsMenu(@NonNull ViewController controller, Menu menu, MenuInflater inflater);

    /**
     * @return true if event is handled. otherwise false.
     */
    boolean onOptionsItemSelected(@NonNull ViewController controller, MenuItem item);

    boolean onBackPressed(@NonNull ViewController controller);

    /**
     * @return true if event is handled. otherwise false.
     */
    boolean onActionClick(@NonNull ViewController controller, int actionId);

    boolean onError(@NonNull ViewController controller, @NonNull RpError error);

    /**
     * Called when a dialog is dismissed.
     * @param controller parent view controller
     * @return true if dialog:dismiss event is handled. otherwise false.
     */
    boolean onDismissDialog(@NonNull ViewController controller, @NonNull BaseDialogFragment dialog);

    /**
     * @param which - Type of button. Look at DialogInterface.BUTTON_*.
     * @return true if dialog:click event is handled. otherwise false.
     */
    boolean onClickDialog(@NonNull ViewController controller, @NonNull BaseDialogFragment dialog, int which);

    @TargetApi(Build.VERSION_CODES.M)
    void onPermissionGranted(@NonNull ViewController controller, @NonNull String permission);

    @TargetApi(Build.VERSION_CODES.M)
    void onPermissionDenied(@NonNull ViewController controller, @NonNull String permission);

    /**
     * Host of observers, implemented by a fragment or activity. Observers start activities and
     * show dialogs through it and find each other by tag.
     */
    interface ViewController {

        Context getContext();

        View findViewById(int id);

        Activity getActivity();

        void startActivityForResult(Intent intent, int requestCode);

        void startActivity(Intent intent);

        ViewLifeCycleObserver getLifeCycleObserver(String tag);

        void addLifeCycleObserver(ViewLifeCycleObserver observer);

        /**
         * Removal by tag and by instance are both available. PaymentViewStrategy removes itself by
         * instance.
         */
        void removeLifeCycleObserver(String tag);

        void removeLifeCycleObserver(ViewLifeCycleObserver observer);

        /**
         * params are handed to the dialog built for dialogType. UserAccountSelectionViewStrategy
         * passes shop, amount, currency and the disallowed types.
         */
        DialogFragment showDialog(int dialogType, String tag, Object... params);

        @TargetApi(Build.VERSION_CODES.M)
        void requestPermissions(@NonNull String[] permissions, int requestCode);
    }

}
