/*
 * Hosts a fragment screen and fans its lifecycle, menu, permission, activity-result, back and
 * dialog events out to a list of ViewLifeCycleObservers. On save, each observer's class name and
 * state go into a bundle; on create, those observers are rebuilt by reflection and reattached
 * before any observer receives onWillCreate or onCreate. Dialogs are created through AppController
 * by type code and added to the child fragment manager, so they report back to onClickDialog and
 * onDismissDialog. Errors pass through onError and handleError, which turns three transport codes
 * into message dialogs, and the progress dialog is tracked by tag so it can be dismissed after
 * recreation.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.ui.strategy.ViewLifeCycleObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of all screens. The view is inflated from {@link #ARG_LAYOUT_ID} or
 * {@link #getDefaultLayoutId()}. Lifecycle observers added to it get its events and are kept,
 * with their state, when the fragment is recreated. Dialogs are shown in the child fragment
 * manager and report their clicks and dismissal back here.
 */
public class BaseFragment extends Fragment implements ViewLifeCycleObserver.ViewController {

    /**
     * An int layout resource id that overrides getDefaultLayoutId(); 0 means no view.
     */
    public static final String ARG_LAYOUT_ID = "BaseFragment.ARG_LAYOUT_ID";
    /**
     * int[] of item layouts, one for each view type of a list.
     */
    public static final String ARG_LIST_ITEM_LAYOUT_ID = "BaseFragment.ARG_LIST_ITEM_LAYOUT_ID";

    /**
     * Fixed tag that lets onCreate find a progress dialog restored by the child fragment manager.
     */
    private static final String DLG_TAG_PROGRESS = "BaseFragment.DLG_TAG_PROGRESS";
    private static final String SAVED_OBSERVERS = "BaseFragment.SAVED_OBSERVERS";
    private static final String SAVED_OBSERVER_CLASS = "BaseFragment.SAVED_OBSERVER_CLASS";

    /**
     * Order of insertion is the order in which events are handed out; the first observer that
     * returns true stops the loops that can consume an event.
     */
    private final List<ViewLifeCycleObserver> mObservers = new ArrayList<>();
    /**
     * Non-null while a progress dialog is shown or restored; guards against showing a second one.
     */
    private DialogFragment mProgressDialog;

    /**
     * 0 makes onCreateView return no view unless ARG_LAYOUT_ID supplies a layout.
     */
    protected int getDefaultLayoutId() {
        return 0;
    }

    /**
     * @return title for the hosting screen, or null to keep the screen's own.
     */
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are rebuilt before the loop below, so restored ones get onWillCreate and
        // onCreate just like the ones added in the first creation.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_OBSERVERS)) {
            ArrayList<Bundle> states = savedInstanceState.getParcelableArrayList(SAVED_OBSERVERS);
            for (Bundle state : states) {
                // Each saved class needs a public no-argument constructor; otherwise newObserver
                // throws and creation fails.
                ViewLifeCycleObserver observer = newObserver(state.getString(SAVED_OBSERVER_CLASS));
                // State is restored before addLifeCycleObserver, so onAttachToController already
                // sees the saved values.
                observer.restoreState(this, state);
                addLifeCycleObserver(observer);
            }
        }
        // After recreation the fragment manager has restored the dialog by its tag; holding it
        // again lets dismissProgressDialog close it.
        mProgressDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(DLG_TAG_PROGRESS);
        // Each observer gets onWillCreate and then onCreate before the next observer is called,
        // not all onWillCreate calls first.
        for (ViewLifeCycleObserver observer : observers()) {
            observer.onWillCreate(this, savedInstanceState);
            observer.onCreate(this, savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The argument wins when present; arguments without the key fall back to the default id.
        int layoutId = getArguments() != null ? getArguments().getInt(ARG_LAYOUT_ID, getDefaultLayoutId()) : getDefaultLayoutId();
        return layoutId != 0 ? inflater.inflate(layoutId, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (ViewLifeCycleObserver observer : observers()) {
            observer.onViewCreated(this, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (ViewLifeCycleObserver observer : observers()) {
            observer.onStart(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (ViewLifeCycleObserver observer : observers()) {
            observer.onResume(this);
        }
    }

    @Override
    public void onPause() {
        // On the way down, observers run before super, the reverse of the start-up methods, so
        // they still see the fragment in its earlier state.
        for (ViewLifeCycleObserver observer : observers()) {
            observer.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        for (ViewLifeCycleObserver observer : observers()) {
            observer.onStop(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        for (ViewLifeCycleObserver observer : observers()) {
            observer.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Iterates the live list rather than a copy, since saving doesn't hand out events that
        // could change it.
        ArrayList<Bundle> states = new ArrayList<>();
        for (ViewLifeCycleObserver observer : mObservers) {
            Bundle state = new Bundle();
            state.putString(SAVED_OBSERVER_CLASS, observer.getClass().getName());
            observer.saveState(this, state);
            states.add(state);
        }
        outState.putParcelableArrayList(SAVED_OBSERVERS, states);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ViewLifeCycleObserver observer : observers()) {
            observer.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handled per permission: observers first, then the fragment's own hook. Example: two
        // permissions where the first is granted and the second denied yield
        // onPermissionGranted(first) and then onPermissionDenied(second).
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            for (ViewLifeCycleObserver observer : observers()) {
                if (granted) {
                    observer.onPermissionGranted(this, permissions[i]);
                } else {
                    observer.onPermissionDenied(this, permissions[i]);
                }
            }
            if (granted) {
                onPermissionGranted(permissions[i]);
            } else {
                onPermissionDenied(permissions[i]);
            }
        }
    }

    protected void onPermissionGranted(String permission) {
    }

    protected void onPermissionDenied(String permission) {
    }

    protected boolean checkRuntimePermission(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        for (ViewLifeCycleObserver observer : observers()) {
            observer.onCreateOptionsMenu(this, menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first observer to return true consumes the item; the fragment's super only sees it
        // when none do.
        for (ViewLifeCycleObserver observer : observers()) {
            if (observer.onOptionsItemSelected(this, item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the hosting activity on back.
     * @return true if back was handled here.
     */
    public boolean onBackPressed() {
        // No observer handling back returns false, leaving it to the activity.
        for (ViewLifeCycleObserver observer : observers()) {
            if (observer.onBackPressed(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by dialogs shown in the child fragment manager when a button or item is clicked.
     * @return true if the click was handled.
     */
    public boolean onClickDialog(BaseDialogFragment dialog, int which) {
        for (ViewLifeCycleObserver observer : observers()) {
            if (observer.onClickDialog(this, dialog, which)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by dialogs shown in the child fragment manager when they are dismissed. A dialog
     * tagged {@link BaseActivity#DLG_TAG_FINISH} finishes the screen.
     * @return true if the dismissal was handled.
     */
    public boolean onDismissDialog(BaseDialogFragment dialog) {
        // Observers see a dismissal first; the finish tag closes the screen only if none of them
        // consumed it.
        for (ViewLifeCycleObserver observer : observers()) {
            if (observer.onDismissDialog(this, dialog)) {
                return true;
            }
        }
        if (BaseActivity.DLG_TAG_FINISH.equals(dialog.getTag())) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Error callback of the fragment's requests.
     * @return true if the error was handled.
     */
    public boolean onError(RpError error) {
        return handleError(error);
    }

    /**
     * Handling shared by all screens: transport errors (no connection -999, bad response -997,
     * wrong response hash -996) are shown in a dialog tagged with the matching BaseActivity tag.
     * Override to handle other codes.
     * @return true if the error was handled, false when nothing was done.
     */
    public boolean handleError(RpError error) {
        // Showing a dialog needs getString and the child fragment manager, which need an attached
        // fragment; a detached one reports the error as unhandled.
        if (!isAdded()) {
            return false;
        }
        switch (error.code) {
            case -999:
                showMessage(BaseActivity.DLG_TAG_NO_CONNECTION, R.string.dlg_no_connection_title, R.string.dlg_no_connection_message);
                return true;
            case -997:
                showMessage(BaseActivity.DLG_TAG_BAD_RESPONSE, R.string.dlg_unknown_error_title, R.string.dlg_bad_response_message);
                return true;
            case -996:
                showMessage(BaseActivity.DLG_TAG_INVALID_SECURITY, R.string.dlg_unknown_error_title, R.string.dlg_invalid_security_message);
                return true;
            default:
                return false;
        }
    }

    /**
     * No-op when the fragment is already detached from its activity.
     */
    protected void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    protected void finish(int resultCode) {
        Activity activity = getActivity();
        if (activity != null) {
            // The result is set before finish so the caller receives it.
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    public void setTextIfExists(int viewId, CharSequence text) {
        // Goes through findViewById below, which returns null before the view exists, so a call
        // made too early does nothing.
        View view = findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setVisibilityIfExists(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    // Dialogs
    // ---------------------------------------------------------------------------------------------

    /**
     * @param titleId title string, 0 for no title
     */
    protected DialogFragment showMessage(String tag, int titleId, int messageId) {
        // Variant 0 gives a single OK button.
        return showMessage(tag, titleId, messageId, 0);
    }

    /**
     * @param buttonsVariant buttons of the MessageDialog: 0 a single OK, 2 OK and Cancel, 3 Yes and No
     */
    protected DialogFragment showMessage(String tag, int titleId, int messageId, int buttonsVariant) {
        // A titleId of 0 passes a null title; the message id is always resolved, so it must be a
        // real string.
        return showDialog(134217729, tag, titleId != 0 ? getString(titleId) : null, getString(messageId), buttonsVariant);
    }

    protected DialogFragment showErrorMessage(String tag, RpError error) {
        return showErrorMessage(tag, error, R.string.dlg_unknown_error_title, R.string.dlg_unknown_error_message);
    }

    /**
     * Shows the error's description, or the default message when it has none.
     */
    protected DialogFragment showErrorMessage(String tag, RpError error, int defaultTitleId, int defaultMessageId) {
        // The description is trimmed first, so a blank description such as "  " counts as empty
        // and is replaced by the default message.
        String message = error.description != null ? error.description.trim() : null;
        if (TextUtils.isEmpty(message)) {
            message = getString(defaultMessageId);
        }
        return showDialog(134217729, tag, getString(defaultTitleId), message);
    }

    protected void showProgressDialog() {
        // Repeated calls while one is shown do nothing, so the dialog isn't stacked.
        if (mProgressDialog == null) {
            mProgressDialog = showDialog(134217730, DLG_TAG_PROGRESS);
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            // Allowing state loss lets request callbacks close it after the host saved its state;
            // the field is cleared either way.
            mProgressDialog.dismissAllowingStateLoss();
        }
        mProgressDialog = null;
    }

    /**
     * A callback for a request sent under the progress dialog: once the server accepts, the screen
     * closes with the given message; otherwise the error goes to {@link #onError}, or is shown.
     */
    protected <T> RequestCallback<T> finishWithMessage(final int messageId) {
        return new RequestCallback<T>() {
            @Override
            public boolean onComplete(Response<T> response) {
                // A non-accepted status is routed through this callback's own onError, so the
                // progress dialog is dismissed on that path too.
                if (!response.isStatusAccept()) {
                    return onError(response.getAnyError());
                }
                dismissProgressDialog();
                if (isAdded()) {
                    // Tagged DLG_TAG_FINISH, so dismissing the message reaches onDismissDialog and
                    // finishes the screen.
                    showMessage(BaseActivity.DLG_TAG_FINISH, 0, messageId);
                }
                return true;
            }

            @Override
            public boolean onError(RpError error) {
                dismissProgressDialog();
                // Qualified to reach the fragment's onError, not this callback's; the generic
                // error dialog appears only when the fragment leaves the error unhandled.
                if (isAdded() && !BaseFragment.this.onError(error)) {
                    showErrorMessage(null, error);
                }
                return true;
            }
        };
    }

    // ViewController
    // ---------------------------------------------------------------------------------------------

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView or when no layout was inflated.
        View view = getView();
        return view != null ? view.findViewById(id) : null;
    }

    @Override
    public ViewLifeCycleObserver getLifeCycleObserver(String tag) {
        // Returns the first match; TextUtils.equals treats two null tags as equal.
        for (ViewLifeCycleObserver observer : mObservers) {
            if (TextUtils.equals(tag, observer.getTag())) {
                return observer;
            }
        }
        return null;
    }

    @Override
    public void addLifeCycleObserver(ViewLifeCycleObserver observer) {
        // The list doesn't reject the same observer or tag twice; lookups by tag then find only
        // the first.
        mObservers.add(observer);
        observer.onAttachToController(this);
    }

    @Override
    public void removeLifeCycleObserver(String tag) {
        ViewLifeCycleObserver observer = getLifeCycleObserver(tag);
        if (observer != null) {
            removeLifeCycleObserver(observer);
        }
    }

    @Override
    public void removeLifeCycleObserver(ViewLifeCycleObserver observer) {
        // onDetachFromController runs only when the observer was actually in the list.
        if (mObservers.remove(observer)) {
            observer.onDetachFromController(this);
        }
    }

    @Override
    public DialogFragment showDialog(int dialogType, String tag, Object... params) {
        // The type code and params are passed to AppController.getFragmentComponents, which builds
        // the fragment; the commit allows state loss, so the dialog can be shown from callbacks
        // after the state was saved.
        DialogFragment dialog = (DialogFragment) AppController.getFragmentComponents(dialogType, params).newFragment();
        getChildFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        return dialog;
    }

    /**
     * A copy, so that observers may add or remove observers while an event is handed out.
     */
    private List<ViewLifeCycleObserver> observers() {
        // Iterating the copy means an observer added or removed during an event takes effect from
        // the next event on.
        return new ArrayList<>(mObservers);
    }

    /**
     * Reflection counterpart of onSaveInstanceState, which stores getClass().getName() for each
     * observer.
     */
    private static ViewLifeCycleObserver newObserver(String className) {
        try {
            return (ViewLifeCycleObserver) Class.forName(className).newInstance();
        } catch (ClassNotFoundException | java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Can't instantiate " + className, e);
        }
    }
}
