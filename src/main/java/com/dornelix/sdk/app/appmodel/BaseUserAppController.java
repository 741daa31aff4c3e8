/*
 * Extends the base controller with user screens: a tabbed main page, login, transactions, settings
 * and an account chooser, plus push-device registration. Both builder methods handle their own ids
 * and otherwise defer to BaseAppController, writing into the Bundle that the super call created.
 * When a GCM sender id is set, or once GCM registration completes, setupDeviceManager registers
 * one local broadcast receiver for the "consumerget" completion action. Each time that receiver
 * fires, it syncs this device's push token into the user's device list and removes listed devices
 * that have no token. onInitialized applies a stored PIN to an encrypted active connection.
 */
package com.dornelix.sdk.app.appmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.AppInfo;
import com.dornelix.sdk.api.model.entity.Device;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.model.entity.ServerFile;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.push.entity.TransactionPushEntity;
import com.dornelix.sdk.api.utils.BroadcastHelper;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.OrderFilter;
import com.dornelix.sdk.api.web.message.filter.TransactionFilter;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.deprecated.SettingsAccountAddCreditCardFormFragment;
import com.dornelix.sdk.app.ui.deprecated.SettingsAccountLoanFragment;
import com.dornelix.sdk.app.ui.dialogs.AccountChooseDialog;
import com.dornelix.sdk.app.ui.fragments.LoginFragment;
import com.dornelix.sdk.app.ui.fragments.ShopDetailsFragment;
import com.dornelix.sdk.app.ui.fragments.ShopProductFragment;
import com.dornelix.sdk.app.ui.fragments.TransactionDetailsFragment;
import com.dornelix.sdk.app.ui.fragments.list.TransactionsListUserFragment;
import com.dornelix.sdk.app.ui.fragments.settings.SettingsAccountAddCreditCardFragment;
import com.dornelix.sdk.app.ui.fragments.settings.SettingsAccountsListFragment;
import com.dornelix.sdk.app.ui.fragments.settings.SettingsChangePasswordFragment;
import com.dornelix.sdk.app.ui.fragments.settings.SettingsChangePinFragment;
import com.dornelix.sdk.app.ui.fragments.settings.SettingsFragment;
import com.dornelix.sdk.app.ui.fragments.settings.SettingsLostPasswordFragment;
import com.dornelix.sdk.app.ui.fragments.settings.SettingsUserFragment;
import com.dornelix.sdk.app.utils.PinStorage;

import java.util.HashSet;

public class BaseUserAppController extends BaseAppController {

	/** True once the device receiver is registered. */
	private boolean isDeviceManagerSetUp;

	/**
	 * See {@link AppController#AppController(Context, String, Identity)}
	 * @param applicationContext
	 * @param appUrl
	 * @param appIdentity
	 */
	public BaseUserAppController(Context applicationContext, String appUrl, Identity appIdentity) {
		super(applicationContext, appUrl, appIdentity);
		
		// With no sender id at construction time, the receiver is only set up later, from
		// onGcmRegistrationComplete.
		if (getGcmSenderId() != null) {
			setupDeviceManager();
		}
	}

	@Override
	public Intent buildNewIntent(int activityId, Object... parameters) {
		final Intent intent;
		switch (activityId) {
		case 545259521: // main screen
			// The optional String at index 0 is both the selected pager tab and the shop filter's
			// service type. When it is absent the tab is null and the service type is the empty
			// string.
			String selectedMainPageTab = null;
            if (assertClass(parameters, 0, String.class)) {
                selectedMainPageTab = (String) parameters[0];
            }
            final TransactionFilter transactionFilter = new TransactionFilter();
            transactionFilter.getShopFilter().setServiceType(selectedMainPageTab != null ? selectedMainPageTab : "");
            
            // This passes back through the default case to BaseAppController's pager branch, which
            // casts a title, a FragmentComponents[] and a String[] in that order. The shops page
            // gets the shop filter, and the history page gets a null shop plus the whole
            // TransactionFilter at index 1, as case 545259529 reads them. The two page titles line
            // up with the two components by index.
            intent = buildNewIntent(536870917,
                    selectedMainPageTab,
                    new FragmentComponents[]{
                        getFragmentComponents(545259521, transactionFilter.getShopFilter()),
                        getFragmentComponents(545259529, null, transactionFilter)
                    },
                    new String[]{mAppContext.getString(R.string.main_page_shops), mAppContext.getString(R.string.main_page_history)});
			break;
		case 536870914: // login
			intent = super.buildNewIntent(activityId, parameters);
			// Login sets EXTRA_FORCE_LOGIN_SCREEN to true on whatever intent super built for this
			// id.
			intent.putExtra("LoginFragment.EXTRA_FORCE_LOGIN_SCREEN", true);
			break;
		case 536870913: // initialization
			// Initialization is served by the login id 536870914 with EXTRA_IGNORE_INITIALIZATION
			// set. Unlike the login case, it does not set the force-login extra.
			intent = super.buildNewIntent(536870914, parameters);
			intent.putExtra("BaseActivity.EXTRA_IGNORE_INITIALIZATION", true);
			break;
		default:
			// try create intent action from super class
			intent = super.buildNewIntent(activityId, parameters);
			break;
		}
		return intent;
	}
	
	@Override
	public void onGcmRegistrationComplete(String token) {
		// Runs on each completed registration, but only the first call actually registers the
		// receiver.
		setupDeviceManager();
	}

	@Override
	public FragmentComponents buildNewFragmentComponents(int fragmentId, Object... parameters) {
		FragmentComponents components = super.buildNewFragmentComponents(fragmentId, parameters);
		// This is the Bundle created by the super call, so arguments that super already set for
		// shared ids stay in place.
		final Bundle arguments = components.getArguments();
		switch (fragmentId) {
		case 536870914:
			components.setFragmentClass(LoginFragment.class);

            AppInfo appInfo = HonkioApi.getAppInfo();
            // Client id and password are passed only when both the app info and its OAuth identity
            // exist. Otherwise LoginFragment gets no client credentials.
            Identity identity = appInfo != null ? appInfo.getOauthIdentity() : null;
            if (identity != null) {
                arguments.putString("OAuth2Fragment.CLIENT_ID", identity.getId());
                arguments.putString("OAuth2Fragment.CLIENT_SECRET", identity.getPassword());
            }
			break;
		case 268435457:
			components.setFragmentClass(ShopDetailsFragment.class);
			putSerializable(arguments, "FragmentUtils.ARG_SHOP", parameters, 0, Shop.class);
			break;
		case 545259523:
			components.setFragmentClass(ShopProductFragment.class);
			// The shop and product are stored only when both class checks pass; otherwise neither
			// is stored.
			if (assertClass(parameters, 0, Shop.class,false)
					&& assertClass(parameters, 1, Product.class)) {
				putSerializable(arguments, "FragmentUtils.ARG_SHOP", parameters, 0, Shop.class);
				putSerializable(arguments, "FragmentUtils.ARG_PRODUCT", parameters, 1, Product.class);
			}
			break;
		case 545259525:
			components.setFragmentClass(TransactionDetailsFragment.class);
			Object object;
            // Index 0 can be a full Transaction or a TransactionPushEntity from a push, and each
            // goes under its own key so the fragment can tell which one it got. A null or
            // other-typed value leaves both keys absent.
            if (isHasParam(parameters, 0)) {
                object = parameters[0];
                if (object != null) {
                    if (object instanceof Transaction) {
                        arguments.putSerializable("Transaction", (Transaction) object);
                    } else if (object instanceof TransactionPushEntity) {
                        arguments.putSerializable("TransactionPush", (TransactionPushEntity) object);
                    }
                }
            }
		    break;
		case 545259529:
			components.setFragmentClass(TransactionsListUserFragment.class);
			putSerializable(arguments, "FragmentUtils.ARG_SHOP", parameters, 0, Shop.class);
			putSerializable(arguments, "Filter", parameters, 1, TransactionFilter.class);
			break;
		 case 545259528: // orders list
	            putSerializable(arguments, "FragmentUtils.ARG_SHOP", parameters, 0, Shop.class);
	            putSerializable(arguments, "BaseOrdersListFragment.ARG_FILTER", parameters, 1, OrderFilter.class);
	            break;
		 case 541065217:
			components.setFragmentClass(SettingsFragment.class);
			break;
		 case 541065218:
			components.setFragmentClass(SettingsAccountsListFragment.class);
			break;
		 case 541065219:
			// Which add-card screen is used depends on the server info: the form-based fragment
			// when credit-call info is present, the other fragment otherwise.
			if (HonkioApi.getServerInfo().getCreditCallInfo() != null) {
				components.setFragmentClass(SettingsAccountAddCreditCardFormFragment.class);
			} else {
				components.setFragmentClass(SettingsAccountAddCreditCardFragment.class);
			}
			break;
		 case 541065221:
			 components.setFragmentClass(SettingsAccountLoanFragment.class);
			 // The file and license key are stored only when index 0 is a ServerFile and index 1 a
			 // String.
			 if (assertClass(parameters, 0, ServerFile.class, false)
                     && assertClass(parameters, 1, String.class, false)) {
                 putSerializable(arguments, "UserFile", parameters, 0, ServerFile.class);
                 putString(arguments, "LicenseKey", parameters, 1);
             }
			 break;
		 case 541065222:
			components.setFragmentClass(SettingsUserFragment.class);
			break;
		 case 541065224:
			 components.setFragmentClass(SettingsChangePasswordFragment.class);
			 putBoolean(arguments, "SettingsChangePasswordFragment.ARG_IGNORE_OLD", parameters, 0);
			 break;
		 case 541065226:
			 components.setFragmentClass(SettingsChangePinFragment.class);
		 	break;
         case 541065225:
             components.setFragmentClass(SettingsLostPasswordFragment.class);
             putString(arguments, "SettingsLostPasswordFragment.ARG_EMAIL", parameters, 0);
            break;
         case 134217731:
             components.setFragmentClass(AccountChooseDialog.class);
             // The dialog reads the shop, a double amount, a currency string and a HashSet of
             // disallowed accounts, in that parameter order.
             putSerializable(arguments, "AccountChooseDialog.ARG_SHOP", parameters, 0, Shop.class);
             putDouble(arguments, "AccountChooseDialog.ARG_AMOUNT", parameters, 1);
             putString(arguments, "AccountChooseDialog.ARG_CURRENCY", parameters, 2);
             putSerializable(arguments, "AccountChooseDialog.ARG_DISALLOWED_ACCOUNTS", parameters, 3, HashSet.class);
             break;
		}
		return components;
	}
	
	@Override
	protected void onInitialized() {
        super.onInitialized();
        // The stored PIN is loaded and applied only when the connection is active and encrypted
        // and the "savePin" preference is true or unset, since it defaults to true. A null PIN
        // from storage is skipped.
        if (HonkioApi.getActiveConnection() != null &&
                (HonkioApi.getActiveConnection().isEncrypted())) {
            // put the saved pin on the encrypted connection
            SharedPreferences preferences = HonkioApi.getApiPreferences();
            if (preferences.getBoolean("savePin", true)) {
                String pin = PinStorage.load(preferences);
                if (pin != null) {
                    HonkioApi.changePin(pin);
                }
            }
        }
	}
	
	private void setupDeviceManager() {
		// Set up once: a later registration or token refresh finds the receiver in place.
		if (isDeviceManagerSetUp) {
			return;
		}
		isDeviceManagerSetUp = true;
		// The receiver expects the finished request's Response<User> under the "response" extra.
		IntentFilter filter = new IntentFilter(BroadcastHelper.getActionOnComplete("consumerget"));
		LocalBroadcastManager.getInstance(mAppContext).registerReceiver(new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Nothing is synced until a GCM registration id exists.
				if (getGcmRegistrationId() != null) {
					@SuppressWarnings("unchecked")
					Response<User> response = (Response<User>) intent.getSerializableExtra("response");
					
					User user = response.getResult();
					String newToken = getGcmRegistrationId();
					String deviceId = getDeviceId();
					
					Device device = user.getDevice(deviceId);
					// A device update is sent when this device id has no record, when the stored
					// token differs, or when the record belongs to another app id. For example,
					// stored token "a" with current "b" triggers an update, while the same token
					// and app send nothing.
					if (newToken != null &&
                            (device == null || !newToken.equals(device.getToken())||!appIdentity.getId().equals(device.getApp()))) {
                        if (device == null) {
                            device = new Device();
                        }
                        // An existing record is changed in place, so fields not set here keep
                        // their values. The name is the manufacturer and model joined by a space.
                        device.setApp(appIdentity.getId());
                        device.setId(deviceId);
                        device.setToken(newToken);
                        device.setName(Build.MANUFACTURER + " " + Build.MODEL);
                        device.setPlatform("android");
                        device.setManufacturer(Build.MANUFACTURER);
                        device.setModel(Build.MODEL);
                        device.setOsVersion(Build.VERSION.RELEASE);

                        HonkioApi.userUpdateDevice(device, Message.FLAG_LOW_PRIORITY, new RequestCallback<User>() {
                            @Override
                            public boolean onComplete(Response<User> response) {
                                // A non-accept status is routed into onError with the response's
                                // error, so both paths share one handling.
                                return response.isStatusAccept() || onError(response.getAnyError());
                            }

                            @Override
                            public boolean onError(RpError rpError) {
                                // The listed codes return quietly; any other code shows a failure
                                // toast. Every path returns true.
                                switch (rpError.code) {
                                    case -999:
                                    case -998:
                                    case -997:
                                    case -988:
                                    case 1006:
                                        return true;
                                    default:
                                        Toast.makeText(context, R.string.dlg_setup_notifications_failure_message,
                                                Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        });
                    }

					// remove all device without token
					RequestCallback<User> callbackStub = new RequestCallback<User>() {

						@Override
						public boolean onComplete(Response<User> response) {
							return true;
						}

						@Override
						public boolean onError(RpError rpError) {
							return true;
						}
					};
					// This cleanup runs whether or not an update was sent above. It removes each
					// listed device whose token is null or empty, using a callback that ignores
					// the results.
					for(String id : user.getDeviceIds()) {
						device = user.getDevice(id);
						if (device != null && TextUtils.isEmpty(device.getToken())) {
                            HonkioApi.userRemoveDevice(id, 0, callbackStub);
                        }
                    }
				}
			}
		},filter);
	}
}
