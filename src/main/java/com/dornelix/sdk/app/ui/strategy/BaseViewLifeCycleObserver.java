/*
 * Base implementation of ViewLifeCycleObserver that remembers the controller it is attached to,
 * its own tag and its parent observer's tag, and gives subclasses helpers for showing message,
 * error and progress dialogs through that controller. Every lifecycle callback does nothing and
 * every event handler returns false. The two tags are kept across recreation through saveState and
 * restoreState. A progress dialog recreated by the fragment manager is found again by its tag in
 * onCreate, so it can still be dismissed later. The dialog helpers return null while detached, but
 * getContext throws instead.
 */
package com.dornelix.sdk.app.ui.strategy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.utils.uri.UriHandler;

public class BaseViewLifeCycleObserver implements ViewLifeCycleObserver {
	/**
	 * Bundle keys for the two tags; DLG_TAG_PROGRESS is also the fragment tag that onCreate uses
	 * to find an existing progress dialog.
	 */
	private static final String SAVED_TAG = "BaseViewLifeCycleObserver.SAVED_TAG";
	private static final String SAVED_PARENT_TAG = "BaseViewLifeCycleObserver.SAVED_PARENT_TAG";
	private static final String DLG_TAG_PROGRESS = "BaseViewLifeCycleObserver.DLG_TAG_PROGRESS";
	
	private ViewController mController;
	private String mTag;
	private String mParentTag;
	
	/**
	 * Non-null while this observer tracks a shown progress dialog; this stops showProgressDialog
	 * from opening a second one.
	 */
	private DialogFragment mProgressDialog;
	
	public BaseViewLifeCycleObserver() {
		this(null);
	}
	
	public BaseViewLifeCycleObserver(String tag) {
		mTag = tag;
	}
	
	@Override
	public String getTag() {
		return mTag;
	}
	
	@Override
	public void setParentLifeCycleObserverTag(String tag) {
		mParentTag = tag;
	}
	
	@Override
	public String getParentLifeCycleObserverTag() {
		return mParentTag;
	}
	
	@Override
	public ViewLifeCycleObserver getParentLifeCycleObserver() {
		// The parent is looked up through the controller by its tag on every call, so this returns
		// null while detached.
		return mController != null ? mController.getLifeCycleObserver(getParentLifeCycleObserverTag()) : null;
	}
	
	@Override
	public void onAttachToController(ViewController controller) {
		mController = controller;
	}

	@Override
	public void onDetachFromController(ViewController controller) {
		// Clears the reference whichever controller is passed in.
		mController = null;
	}

	@Override
	public ViewController getController() {
		return mController;
	}

	@Override
	public boolean isAttached() {
		return mController != null;
	}
	
	@Override
	public void saveState(ViewController controller, Bundle outState) {
		outState.putString(SAVED_TAG, mTag);
		outState.putString(SAVED_PARENT_TAG, mParentTag);
	}

	@Override
	public void restoreState(ViewController controller, Bundle savedInstanceState) {
		// Restoring also attaches the observer, so isAttached is true afterwards even if
		// onAttachToController was never called.
		mController = controller;
		mTag = savedInstanceState.getString(SAVED_TAG);
		mParentTag = savedInstanceState.getString(SAVED_PARENT_TAG);
	}

	@Override
	public void onWillCreate(ViewController controller, Bundle savedInstanceState) {
	}

	@Override
	public void onCreate(ViewController controller, Bundle savedInstanceState) {
		// A fragment controller is searched in its child fragment manager and an activity in its
		// support fragment manager; any other controller leaves mProgressDialog unchanged.
		if (controller instanceof Fragment) {
			Fragment fragment = (Fragment) controller;
			mProgressDialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(DLG_TAG_PROGRESS);
		}
		else if (controller instanceof FragmentActivity) {
			FragmentActivity activity = (FragmentActivity) controller;
			mProgressDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DLG_TAG_PROGRESS);
		}
	}

	@Override
	public void onViewCreated(ViewController controller, Bundle savedInstanceState) {
	}

	@Override
	public void onStart(ViewController controller) {
	}

	@Override
	public void onResume(ViewController controller) {
	}

	@Override
	public void onPause(ViewController controller) {
	}

	@Override
	public void onStop(ViewController controller) {
	}

	@Override
	public void onDestroy(ViewController controller) {
		
	}

	@Override
	public void onActivityResult(ViewController controller, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onCreateOptionsMenu(ViewController controller, Menu menu, MenuInflater inflater) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(ViewController controller, MenuItem item) {
		// Menu selections are passed on by item id, so a subclass that overrides only
		// onActionClick handles both menu items and other actions.
		return onActionClick(controller, item.getItemId());
	}

	@Override
	public boolean onActionClick(ViewController controller, int actionId) {
		return false;
	}

	@Override
	public boolean onBackPressed(ViewController controller) {
		return false;
	}

	@Override
	public boolean onError(ViewController controller, RpError error) {
		return false;
	}

	@Override
	public boolean onDismissDialog(ViewController controller, BaseDialogFragment dialog) {
		return false;
	}

	@Override
	public boolean onClickDialog(ViewController controller, BaseDialogFragment dialog, int buttonType) {
		return false;
	}
	
	@Override
	public void onPermissionDenied(ViewController controller, String permission) {
	}
	
	@Override
	public void onPermissionGranted(ViewController controller, String permission) {
	}
	
	@Override
	@Deprecated
	public UriHandler getUriHandler(BaseActivity activity) {
		return null;
	}
	
	/**
	 * Do not call this method here until connected to controller. 
	 */
	protected Context getContext() {
		// throwAttachFirst always throws, so the next line never runs with a null controller.
		if (mController == null) {
			throwAttachFirst();
		}
		return mController.getContext();
	}
	
	protected String getString(int id) {
		return getContext().getString(id);
	}
	
	protected DialogFragment showMessage(String tag, int titleId, int messageId) {
		return showMessage(tag, titleId, messageId, 0);
	}
	
	protected DialogFragment showMessage(String tag, int titleId, int messageId, int buttonsVariant) {
		return showMessage(tag, titleId, messageId, buttonsVariant, null);
	}
	
	/**
	 * Returns null while detached, before any string id is resolved. A title id of 0 means no
	 * title (null); the message id is always resolved.
	 */
	protected DialogFragment showMessage(String tag, int titleId, int messageId, int buttonsVariant, Bundle arguments) {
		if (isAttached()) {
			String title = titleId != 0 ? getString(titleId) : null;
			return showMessage(tag, title, getString(messageId), buttonsVariant, arguments);
		}
		return null;
	}
	
	protected DialogFragment showMessage(String tag, String title, String message) {
		return showMessage(tag, title, message, 0);
	}
	
	protected DialogFragment showMessage(String tag, String title, String message, int buttonsVariant) {
		return showMessage(tag, title, message, buttonsVariant, null);
	}
	
	/**
	 * Returns the controller's dialog, or null while detached, through showDialog.
	 */
	protected DialogFragment showMessage(String tag, String title, String message, int buttonsVariant, Bundle arguments) {
		// Title, message, buttons variant and arguments are passed to the message dialog as
		// positional init params, in this order.
		return showDialog(134217729, tag, title, message, buttonsVariant, arguments);
	}
	
	protected DialogFragment showErrorMessage(String tag, RpError error) {
		return showErrorMessage(tag, error, R.string.dlg_unknown_error_title, R.string.dlg_unknown_error_message);
	}
	
	protected DialogFragment showErrorMessage(String tag, RpError error, int defaultTitleId, int defaultMessageId) {
		DialogFragment dlg = null;
		if (isAttached()) {
			String title = getString(defaultTitleId);
			// The title is always the default title. The description is trimmed, so a
			// whitespace-only description such as "  " becomes "" and falls back to the default
			// message.
			String message = error.description != null ? error.description.trim() : null;
			if (TextUtils.isEmpty(message)) {
				message = getString(defaultMessageId);
			}
			dlg = showMessage(tag, title, message);
		}
		
		return dlg;
	}
	
	/**
	 * Every dialog helper ends here; the init params go to the controller unchanged.
	 */
	protected DialogFragment showDialog(int dialogId, String tag, Object... dlgInitParams) {
		if (isAttached()) {
			return mController.showDialog(dialogId, tag, dlgInitParams);
		}
		else {
			return null;
		}
	}
	
	protected void showProgressDialog() {
		// If showDialog returns null because the observer is detached, the field stays null and a
		// later call tries again.
		if (mProgressDialog == null) {
			// Progress dialog id
			mProgressDialog = showDialog(134217730, DLG_TAG_PROGRESS);
		}
	}
	
	protected void dismissProgressDialog() {
		// The field is cleared even when no dialog was tracked, so the next showProgressDialog
		// call always shows a new dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
	
	protected void throwAttachFirst() {
		// Thrown by getContext, and so by getString, when no controller is attached.
		throw new IllegalStateException("ViewLifeCycleObserver should be attached.");
	}
}
