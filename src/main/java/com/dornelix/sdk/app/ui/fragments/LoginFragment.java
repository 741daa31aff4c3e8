/*
 * Runs the startup login flow. It first asks for phone-state and then location permission, loads
 * server data if the API is not initialised, and then logs in with a stored PIN, by asking for a
 * PIN, or through an OAuth web page in a child fragment. A splash timer and the failure or skip
 * paths each call tryShowNextScreen, which decrements a shared countdown, and the next screen is
 * chosen on the second arrival. A successful login goes straight to the terms-of-use check and the
 * main screen. API error codes open dialogs, and dismissing those dialogs moves the flow on.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.process.LoginProcessModel;
import com.dornelix.sdk.api.model.process.user.UserLoginProcessModel;
import com.dornelix.sdk.api.model.push.Push;
import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.model.task.TaskWrapper;
import com.dornelix.sdk.api.utils.ApiDebugUtils;
import com.dornelix.sdk.api.web.callback.ErrorCallback;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.callback.SimpleCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.ui.dialogs.MessageDialog;
import com.dornelix.sdk.app.utils.PinStorage;
import com.dornelix.sdk.app.utils.RequestCodes;
import com.dornelix.sdk.app.utils.uri.UriHandler;

import java.io.Serializable;

public class LoginFragment extends BaseFragment implements ErrorCallback, OAuthWebFragment.OAuth2Callbacks {

	/**
	 * Request code for the PIN activity, matched in onActivityResult.
	 */
	private static final int REQUEST_PIN = 0x01;
	
	private static final String DLG_TAG_INACTIVE_USER = "LoginFragment.DLG_TAG_INACTIVE_USER";
	private static final String DLG_TAG_TOU_UPDATE = "LoginFragment.DLG_TAG_TOU_UPDATE";
	public static final String DLG_TAG_REQUEST_PERMISSION_PHONE_STATE = "LoginFragment.DLG_TAG_REQUEST_PERMISSION_PHONE_STATE";
	public static final String DLG_TAG_OPEN_PERMISSION_SETTING = "LoginFragment.DLG_TAG_OPEN_PERMISSION_SETTING";
	public static final String DLG_TAG_ERROR = "LoginFragment.DLG_TAG_ERROR";
	public static final String DLG_TAG_EXIT = "LoginFragment.DLG_TAG_EXIT";
	public static final String DLG_TAG_GO_TO_LOGIN = "LoginFragment.DLG_TAG_GO_TO_LOGIN";

	public static final String EXTRA_ACTION_COMMAND = "LoginFragment.ACTION_COMMAND";

	public static final String COMMAND_PUSH = "command_push";
	public static final String COMMAND_URI = "command_uri";

	public static final String EXTRA_COMMAND_PAYLOAD = "LoginFragment.COMMAND_PAYLOAD";
	public static final String EXTRA_FORCE_LOGIN_SCREEN = "LoginFragment.EXTRA_FORCE_LOGIN_SCREEN";
	public static final String EXTRA_SPLASH_DELAY = "LoginFragment.SPLASH_DELAY";
	
	private static final String SAVED_LOGIN_MODEL = "LoginFragment.SAVED_LOGIN_MODEL";

	/**
	 * Starts at 2 and is only ever decremented, inside tryShowNextScreen under a lock. It is
	 * compared only to zero, so showNextScreen runs at most once through this path, and later
	 * calls drive the value negative.
	 */
	private volatile int mNextScreenCountDown = 2;
	/**
	 * Holds the running task: first the server-data load, then a LoginTask.
	 * onInitializationComplete checks it for abort, and onDestroy aborts it.
	 */
	private TaskWrapper mAbortableProcess;
	private boolean isDestroyed = false;
	private boolean isWaitForPermissions = false;
	/**
	 * Lets startInitialization run once, although onViewCreated, onResume, the permission
	 * callbacks and the dialog handlers may all call it.
	 */
	private boolean isInitializationStarted = false;
	/**
	 * Set once the OAuth fragment is added. It stops the fragment being added twice and makes
	 * error 1006 show a login-failed dialog instead of counting down.
	 */
	private boolean isLoginScreenShow = false;
	private DelayedLoginScreenShow mDelayedLoginScreenShow;
	private LoginProcessModel<User> mLoginProcessModel;
	
	private SharedPreferences mAppPreferences;

	@Override
	protected int getDefaultLayoutId() {
		return R.layout.hk_fragment_login;
	}

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "savePin" flag in these preferences defaults to true and decides whether an entered
		// PIN is stored and reused.
		mAppPreferences = getActivity().getSharedPreferences("HonkioPreferences", Context.MODE_PRIVATE);
		mLoginProcessModel = buildLoginProcessModel(mLoginCallback);
		// The model is built with the login callback first, so that restored state is attached to
		// a model that can report results.
		if (savedInstanceState != null) {
			mLoginProcessModel.restoreInstanceState(getContext(),
					savedInstanceState.getBundle(SAVED_LOGIN_MODEL));
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTextIfExists(com.dornelix.sdk.app.R.id.hk_txtAppInfo, AppController.getInstance().appUrl);
		setVisibilityIfExists(
				com.dornelix.sdk.app.R.id.hk_txtAppInfo,
				ApiDebugUtils.isDebuggable(getContext()) ? View.VISIBLE
						: View.GONE);
		// Each check requests its permission and returns false when it is missing. The && means
		// location is not asked for until phone state is granted, and the grant callback carries
		// the chain forward.
		if (checkReadPhoneStatePermission()
				&& checkLocationPermissions())
			startInitialization();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set when the user is sent to the app settings screen, so permissions are checked again
		// on return.
		if(isWaitForPermissions) {
			isWaitForPermissions = false;
			if(checkReadPhoneStatePermission() && checkLocationPermissions())
				startInitialization();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the login model so that an in-progress login survives recreation.
		outState.putBundle(SAVED_LOGIN_MODEL, mLoginProcessModel.saveInstanceState());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_PIN) {
			if (resultCode == Activity.RESULT_OK) {
				// The PIN is stored only when savePin is on and the PIN is non-null. The model
				// then receives it together with the delays and the reason extras, where a missing
				// reason reads as 0.
				String pin = intent.getStringExtra("PinFragment.EXTRA_PIN");
				if(mAppPreferences.getBoolean("savePin", true) && pin != null) {
					PinStorage.save(HonkioApi.getApiPreferences(), pin);
				}
				mLoginProcessModel.onPinEntered(getContext(), pin, intent.getLongArrayExtra("PinFragment.EXTRA_DELAYS"), intent.getIntExtra("PinFragment.EXTRA_REASON", 0));
			} else {
				mLoginProcessModel.onPinCanceled(getContext(), intent.getIntExtra("PinFragment.EXTRA_REASON", 0));
			}
		} else if (requestCode == RequestCodes.TOU_UPDATE) {
			if (resultCode == Activity.RESULT_OK) {
				showMainScreen();
			} else {
				HonkioApi.logout();
				onError(new RpError(-995));
			}
		}
	}

	@Override
	public void onDestroy() {
		// Set first so that callbacks still pending become no-ops in tryShowNextScreen. The
		// interrupt makes the splash thread return without posting, and the task is aborted only
		// when the activity is finishing, not on a configuration change.
		isDestroyed = true;
		if (mDelayedLoginScreenShow != null) {
			mDelayedLoginScreenShow.interrupt();
		}
		if(getActivity().isFinishing() && mAbortableProcess != null)
			mAbortableProcess.abort();
		super.onDestroy();
	}
	
	@Override
	public boolean onBackPressed() {
		// The child OAuth fragment gets the first chance to consume back presses.
		if(getChildFragmentManager().findFragmentById(R.id.hk_content) instanceof BaseFragment) {
			if(((BaseFragment)getChildFragmentManager().findFragmentById(R.id.hk_content)).onBackPressed())
				return true;
		} 
		return super.onBackPressed();
	}

	@Override
	public boolean onClickDialog(BaseDialogFragment dialog, int which) {
		// Unknown tags are passed to the base class, and a dialog with a null tag counts as
		// handled without any further action.
		boolean handled = true;
		final String tag = dialog.getTag();
		if (tag != null) {
			switch (tag) {
			case LoginFragment.DLG_TAG_REQUEST_PERMISSION_PHONE_STATE:
				// If the user agrees to the rationale, the phone-state permission is requested
				// again; otherwise the screen is closed.
				if(which == Dialog.BUTTON_POSITIVE) {
					requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE },
							RequestCodes.REQUEST_PERMISSION);
				} else
					finish();
				break;
			case LoginFragment.DLG_TAG_OPEN_PERMISSION_SETTING:
				if(which == Dialog.BUTTON_POSITIVE) {
					// Opens this app's system settings page. isWaitForPermissions makes onResume
					// check again. On cancel, initialization goes ahead only if phone state was
					// granted in the meantime.
					Intent intent = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.parse("package:" + getContext().getPackageName()));
					startActivity(intent);
					isWaitForPermissions = true;
				} else {
					if(checkRuntimePermission(Manifest.permission.READ_PHONE_STATE)) {
						startInitialization();
					} else
						finish();
				}
				break;
			case LoginFragment.DLG_TAG_EXIT:
				if(which == Dialog.BUTTON_POSITIVE) {
					finish();
				}
				break;
			default:
				handled = super.onClickDialog(dialog, which);
			}
		}
		return handled;
	}
	
	@Override
	public boolean onDismissDialog(BaseDialogFragment dialog) {
		boolean handled = true;
		final String tag = dialog.getTag();
		if (tag != null) {
			switch (tag) {
			// Dismissing this dialog counts as one arrival in the countdown.
			case DLG_TAG_GO_TO_LOGIN:
				tryShowNextScreen();
				break;
			case "BaseActivity.DLG_TAG_NO_CONNECTION":
			case "BaseActivity.DLG_TAG_BAD_RESPONSE":
			case "BaseActivity.DLG_TAG_INVALID_SECURITY":
			case DLG_TAG_ERROR:
				// If the API never initialised, the activity is restarted with its original
				// intent. Otherwise the dismissal counts as a countdown step.
				if (!HonkioApi.isInitialised()) {
					finish();
					startActivity(getActivity().getIntent());
				} else {
					tryShowNextScreen();
				}
				break;
			case "BaseActivity.DLG_TAG_INVALID_PIN":
				// Resets the model, wraps it in a new LoginTask and starts a login without a PIN
				// argument.
				mLoginProcessModel.reset();
				mAbortableProcess.set(new LoginTask());
				mLoginProcessModel.login(getContext(), 0);
				break;
			case LoginFragment.DLG_TAG_INACTIVE_USER:
				// After the inactive-user notice, the flow continues as a completed login with the
				// API's active user.
				onLoginComplete(HonkioApi.getActiveUser());
				break;
			case LoginFragment.DLG_TAG_TOU_UPDATE:
				Activity activity = getActivity();
				if (activity != null) {
					// Opens the terms-of-use screen with the new-version reason. Its result comes
					// back as TOU_UPDATE in onActivityResult.
					Intent intent = AppController.getIntent(536870920, TermsOfUseFragment.REASON_NEW_VERSION);
					startActivityForResult(intent, RequestCodes.TOU_UPDATE);
				}
				// falls through: the base class also receives this dismiss
			default:
				handled = super.onDismissDialog(dialog);
			}
		} else {
			handled = super.onDismissDialog(dialog);
		}
		return handled;
	}

	@Override
	public boolean handleError(RpError error) {
		// Dispatches on API error codes. Codes -998 and -995 only count down; -993 and -992 show a
		// finishing dialog; -988 closes the screen. Any code not listed goes to the base handler
		// first.
		dismissProgressDialog();
		switch (error.code) {
		case -998:
		case -995:
			tryShowNextScreen();
			break;
		case -994:
			// PIN failures are counted only when PINs are not saved. For example, a count of 2
			// shows the invalid-PIN dialog, whose dismissal retries the login, while 3 or more
			// shows a logout message. Online, that message's dismissal counts down; offline, it
			// ends the app.
			if(!mAppPreferences.getBoolean("savePin", true)) {
				long pinFailsCount = HonkioApi.getApiPreferences().getLong(
						"com.dornelix.Connection.PIN_FAILS", 0);
				if (pinFailsCount >= 3) {
					if (HonkioApi.isOnOfflineMode()) {
						showMessage("BaseActivity.DLG_TAG_FINISH", 0, R.string.dlg_pin_offline_logout_message);
					} else {
						showMessage(DLG_TAG_GO_TO_LOGIN, 0, R.string.dlg_pin_logout_message);
					}
				} else {
					showMessage("BaseActivity.DLG_TAG_INVALID_PIN", 0, R.string.dlg_pin_error_message);
				}
			} else
				tryShowNextScreen();
			break;
		case -993:
		case -992:
			showMessage("BaseActivity.DLG_TAG_FINISH", 0, R.string.dlg_offline_mode_fail_message);
			break;
		case -988:
			finish();
			break;
		case 1006:
			// Before the login page is shown, 1006 only counts down. Afterwards it shows an
			// untagged failure dialog and the OAuth page stays open.
			if (isLoginScreenShow) {
				showMessage(null, R.string.dlg_login_failed_title, R.string.dlg_login_failed_message);
				break;
			}
			tryShowNextScreen();
			break;
		default:
			// If the base handler declines, an error dialog tagged DLG_TAG_ERROR is shown and
			// false is returned. Dismissing that dialog continues the flow.
			if (!super.handleError(error)) {
				showErrorMessage(DLG_TAG_ERROR, error);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onAuthorisationNotAllowed() {
		// Do nothing
	}

	@Override
	public void onTokenGet(String tokenDetails) {
		// The OAuth fragment hands over the token. The model is reset and logs in with it, and the
		// result arrives in mLoginCallback.
		showProgressDialog();
		mLoginProcessModel.reset();
		mLoginProcessModel.loginWithOAuthToken(getContext(), tokenDetails, 0);
	}

	@Override
	protected void onPermissionDenied(String permission) {
		// When the rationale can still be shown, an OK/Cancel dialog asks again. Otherwise only
		// the settings page can grant it, so a dialog offers to open it. A denied location
		// permission does not block initialization.
		if(Manifest.permission.READ_PHONE_STATE.equals(permission)) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE))
				showMessage(LoginFragment.DLG_TAG_REQUEST_PERMISSION_PHONE_STATE, R.string.dlg_request_permission_title, R.string.dlg_request_permission_phone_state, MessageDialog.BUTTONS_OK_CANCEL);
			else
				showDialog(134217729, LoginFragment.DLG_TAG_OPEN_PERMISSION_SETTING,
						getString(R.string.dlg_request_permission_title),
						getString(R.string.dlg_request_permission_phone_state_in_settings),
						getString(R.string.dlg_request_permission_btn_settings), getString(android.R.string.cancel));
		} else
			startInitialization();
	}

	@Override
	protected void onPermissionGranted(String permission) {
		if(Manifest.permission.READ_PHONE_STATE.equals(permission)) {
			// Granting phone state moves the chain on to the location check. Any other grant
			// starts initialization.
			if(checkLocationPermissions())
				startInitialization();
		} else
			startInitialization();
	}

	/**
	 * Called when PIN is need for operation. Calls default implementation, but can be overridden.
	 * @param reason reason of PIN request.
	 */
	public void onRequestPin(int reason) {
		// The PIN activity's result returns to onActivityResult under REQUEST_PIN.
		BaseActivity.startPinActivity(this, reason, REQUEST_PIN);
	}

	/**
	 * Returns true when the launch intent's command was consumed. A push command whose payload is
	 * missing or not a Push falls through to the exception, as does any unknown command. A URI
	 * command returns false when there is no payload or no handler.
	 */
	protected boolean handleIntentActions(Intent intent) {
		Bundle arguments = intent.getExtras();
		if (arguments != null) {
			String command = arguments.getString(EXTRA_ACTION_COMMAND);
			if (command != null) {
				if (COMMAND_PUSH.equals(command)) {
					Serializable push = arguments.getSerializable(EXTRA_COMMAND_PAYLOAD);
					if (push != null && push instanceof Push) {
						switch (((Push<?>) push).getType()) {
						case "test":
							startActivity(AppController.getIntent(536870916));
							finish();
							break;
						default:
							startActivity(AppController.getIntent(536870916));
							startActivity(AppController.getIntent(545259551, push));
							finish();
						}
						return true;
					}
				} else if(COMMAND_URI.equals(command)) {
					Uri uri = arguments.getParcelable(EXTRA_COMMAND_PAYLOAD);
					if(uri != null) {
						UriHandler handler = buildUriHandler();
						if(handler != null)
							return handler.handle(uri);
					}
					return false;
				}
				throw new IllegalArgumentException("Unknown command: " + command + ", payload=" + arguments.getSerializable(EXTRA_COMMAND_PAYLOAD));
			}
		}
		return false;
	}

	protected LoginProcessModel<User> buildLoginProcessModel(RequestCallback<User> callBack) {
		// Routes PIN requests from the model to this fragment's overridable onRequestPin.
		return new UserLoginProcessModel(callBack) {
			@Override
			public void onRequestPin(Context context, int reason) {
				LoginFragment.this.onRequestPin(reason);
			}
		};
	}

	protected void onInitializationComplete() {
		// Skipped when the task was aborted. With the force flag set, the OAuth page opens
		// directly. Otherwise the model logs in with the stored PIN when saving is enabled and a
		// PIN is stored, and without one otherwise, and the LoginTask then tracks that login.
		if (!mAbortableProcess.isAborted()) {
			if (getActivity().getIntent().getBooleanExtra(EXTRA_FORCE_LOGIN_SCREEN, false)) {
				showLoginScreen();
			} else {
				mLoginProcessModel.reset();
				String savedPin = mAppPreferences.getBoolean("savePin", true) ? PinStorage.load(HonkioApi.getApiPreferences()) : null;
				if (savedPin != null) {
					mLoginProcessModel.login(getContext(), savedPin, 0);
				} else {
					mLoginProcessModel.login(getContext(), 0);
				}
				mAbortableProcess.set(new LoginTask());
			}
		}
	}

	protected void onLoginComplete(User user) {
		Activity activity = getActivity();
		if (activity != null) {
			// A null user skips the terms check. An obsolete terms version for this app shows a
			// dialog whose dismissal opens the terms screen.
			if (user != null && user.isTouVersionObsolete(HonkioApi.getAppIdentity().getId(), HonkioApi.getServerInfo().getTouVersion())) {
				showTouUpdateDialog();
			} else {
				showMainScreen();
			}
		}
	}

	protected void showNextScreen() {
		// Guest mode skips login and goes to the main screen, unless the intent forces the login
		// page.
		if(!getActivity().getIntent().getBooleanExtra(EXTRA_FORCE_LOGIN_SCREEN, false) && AppController.getInstance().isGuestModeAvailable())
			showMainScreen();
		else
			showLoginScreen();
	}

	protected void showMainScreen() {
		Activity activity = getActivity();
		if (activity != null) {
			// Pending intent actions take priority. The main activity is started only when nobody
			// started this one for a result, and the screen always finishes with RESULT_OK.
			if (!handleIntentActions(activity.getIntent())) {
				if (activity.getCallingActivity() == null) {
					BaseActivity.startMainActivity(activity);
				}
				finish(Activity.RESULT_OK);
			}
		}
	}

	protected void showLoginScreen() {
		if (!isLoginScreenShow) {
			isLoginScreenShow = true;
			Fragment oauthFragment = new OAuthWebFragment();
			Bundle args = new Bundle();
			// Passes the client id and secret from this fragment's arguments on to the OAuth
			// fragment.
			args.putString("OAuth2Fragment.CLIENT_ID",
					getArguments().getString("OAuth2Fragment.CLIENT_ID"));
			args.putString("OAuth2Fragment.CLIENT_SECRET",
					getArguments().getString("OAuth2Fragment.CLIENT_SECRET"));
			oauthFragment.setArguments(args);
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.hk_content, oauthFragment,
							OAuthWebFragment.class.getName())
					.commitAllowingStateLoss();
			setVisibilityIfExists(R.id.hk_splash, View.GONE);
		}
	}

	protected void showInactiveMessage() {
		showMessage(DLG_TAG_INACTIVE_USER, R.string.dlg_inactive_user_title,
				R.string.dlg_inactive_user_message);
	}

	protected void showTouUpdateDialog() {
		showMessage(DLG_TAG_TOU_UPDATE, R.string.terms_of_use_title,
				R.string.terms_of_use_new_version_message);
	}

	protected UriHandler buildUriHandler() {
		// The host activity is used as the URI handler when it implements UriHandler; otherwise
		// null is returned.
		return getActivity() instanceof UriHandler ? (UriHandler) getActivity() : null;
	}
	
	protected long getSplashDelay() {
		// Splash delay in milliseconds, 2000 unless the intent sets one.
		return getActivity().getIntent().getLongExtra(EXTRA_SPLASH_DELAY, 2000);
	}

	/**
	 * Requests the missing permission and returns false. The answer arrives later through
	 * onPermissionGranted or onPermissionDenied.
	 */
	private boolean checkReadPhoneStatePermission() {
		if (!checkRuntimePermission(Manifest.permission.READ_PHONE_STATE)) {
			requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE },
					RequestCodes.REQUEST_PERMISSION);
			return false;
		}
		return true;
	}

	private boolean checkLocationPermissions() {
		if (!checkRuntimePermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					RequestCodes.REQUEST_PERMISSION);
			return false;
		}
		return true;
	}

	private void startInitialization() {
		if(!isInitializationStarted) {
			isInitializationStarted = true;
			// When connected and the intent is consumed, no splash thread or task is created at
			// all.
			if (HonkioApi.isConnected() && handleIntentActions(getActivity().getIntent())) {
				return;
			}
			mDelayedLoginScreenShow = new DelayedLoginScreenShow(getSplashDelay());
			mDelayedLoginScreenShow.start();
			mAbortableProcess = new TaskWrapper();
			// Server data is loaded first, and its completion leads to the login. Errors go
			// through onError to handleError.
			if (!HonkioApi.isInitialised()) {
				Task process = HonkioApi.loadServerData(0, new SimpleCallback() {

					@Override
					public void onComplete() {
						onInitializationComplete();
					}

					@Override
					public boolean onError(RpError error) {
						return LoginFragment.this.onError(error);
					}
				});
				if (process != null) {
					mAbortableProcess.set(process);
				}

			} else {
				// Already initialised, so the login proceeds at once. After 5 seconds, server data
				// is refreshed at low priority on the UI thread with no callback.
				onInitializationComplete();
				new Thread() {

					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								HonkioApi.loadServerData(Message.FLAG_LOW_PRIORITY, null);
							}
						});
					}
				}.start();
			}
		}
	}

	/**
	 * Runs the action on the UI thread. While detached from the activity, the action is dropped.
	 */
	private final void runOnUiThread(Runnable action) {
		Activity activity = getActivity();
		if(activity != null)
			activity.runOnUiThread(action);
	}

	/**
	 * Sleeps for the splash delay and then posts one countdown arrival to the UI thread. An
	 * interrupt ends it silently.
	 */
	private final class DelayedLoginScreenShow extends Thread {
		private long mDelay;

		public DelayedLoginScreenShow(long delay) {
			mDelay = delay;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(mDelay);
			} catch (InterruptedException e) {
				return;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tryShowNextScreen();
				}
			});
		}
	}

	/**
	 * Adapts the login model to Task so that the wrapper can abort and query it. A null model
	 * reads as aborted and not completed.
	 */
	private class LoginTask implements Task {

		@Override
		public boolean abort() {
			return mLoginProcessModel != null && mLoginProcessModel.abort();
		}

		@Override
		public boolean isAborted() {
			return mLoginProcessModel == null || mLoginProcessModel.isAborted();
		}

		@Override
		public boolean isCompleted() {
			return mLoginProcessModel != null && mLoginProcessModel.isCompleted();
		}
	}

	private void tryShowNextScreen() {
		if (isDestroyed) {
			return;
		}
		// Locks on the splash thread object, which startInitialization creates before anything
		// else can count down. For example, the splash timer ending takes the count from 2 to 1,
		// and a later -998 error takes it to 0, which shows the next screen.
		synchronized (mDelayedLoginScreenShow) {
			mNextScreenCountDown--;
			if (mNextScreenCountDown == 0) {
				showNextScreen();
			}
		}
	}
	
	private RequestCallback<User> mLoginCallback = new RequestCallback<User>() {

		@Override
		public boolean onError(RpError error) {
			return LoginFragment.this.onError(error);
		}

		@Override
		public boolean onComplete(Response<User> response) {
			// An accepted response with an inactive user shows a notice whose dismissal continues
			// the login. A pending email verification reuses that same tag. Every other
			// non-accepted response is passed to onError.
			if (response.isStatusAccept()) {
				if (!response.getResult().isActive()) {
					showInactiveMessage();
				} else {
						onLoginComplete(response.getResult());
				}
				return true;
			} else {
				if (response.isStatusPending()) {
					if (response.hasPending("emailverify")) {
						showMessage(DLG_TAG_INACTIVE_USER, R.string.dlg_need_verify_email_title,
								R.string.dlg_need_verify_email_message);
						return true;
					} else if (!response.getResult().isActive()) {
						showInactiveMessage();
					}
				}
				return onError(response.getAnyError());
			}
		}
	};

}
