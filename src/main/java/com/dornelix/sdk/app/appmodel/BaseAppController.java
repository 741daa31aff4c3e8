/*
 * Maps integer screen ids and loose parameter arrays to Android launch intents and to fragment
 * descriptions for a set of shared screens. buildNewIntent first asks getFragmentComponents about
 * the id. When that yields a fragment, it is hosted in a SingleFragmentActivity. Otherwise push
 * messages and the pager container are handled directly, and any other id raises an exception that
 * lists the parameters. buildNewFragmentComponents fills a FragmentComponents with a fragment
 * class and an argument Bundle under string keys. The subclass in this package overrides both
 * methods, calls super for ids it does not handle, and writes into the returned Bundle.
 */
package com.dornelix.sdk.app.appmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dornelix.sdk.api.model.entity.Asset;
import com.dornelix.sdk.api.model.entity.HkQrCode;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.push.Push;
import com.dornelix.sdk.api.model.push.entity.OrderChatMessagePushEntity;
import com.dornelix.sdk.api.model.push.entity.OrderStatusChangedPushEntity;
import com.dornelix.sdk.api.utils.ApiDebugUtils;
import com.dornelix.sdk.api.utils.ApiLog;
import com.dornelix.sdk.api.web.message.filter.ShopFilter;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.ui.activities.PagerActivity;
import com.dornelix.sdk.app.ui.activities.SingleFragmentActivity;
import com.dornelix.sdk.app.ui.dialogs.BarcodeDialog;
import com.dornelix.sdk.app.ui.dialogs.MessageDialog;
import com.dornelix.sdk.app.ui.dialogs.ProgressDialog;
import com.dornelix.sdk.app.ui.fragments.BaseAboutFragment;
import com.dornelix.sdk.app.ui.fragments.LazyQrCodeFragment;
import com.dornelix.sdk.app.ui.fragments.PinFragment;
import com.dornelix.sdk.app.ui.fragments.QrScannerFragment;
import com.dornelix.sdk.app.ui.fragments.ShopsMapFragment;
import com.dornelix.sdk.app.ui.fragments.TermsOfUseFragment;
import com.dornelix.sdk.app.ui.fragments.list.BaseShopsListFragment;
import com.dornelix.sdk.app.ui.fragments.list.PushesListFragment;
import com.dornelix.sdk.app.utils.ApiLogTracker;

/**
 * Handles the shared ids; BaseUserAppController extends it and falls back here through super for
 * every id it does not claim.
 */
public class BaseAppController extends AppController {

	/**
	 * See {@link AppController#AppController(Context, String, Identity)}
	 * @param applicationContext
	 * @param appUrl
	 * @param appIdentity
	 */
	public BaseAppController(Context applicationContext, String appUrl, Identity appIdentity) {
		super(applicationContext, appUrl, appIdentity);
		// ApiLogTracker is added as an ApiLog listener only when ApiDebugUtils reports the context
		// as debuggable, so a non-debuggable build registers no tracker from this constructor.
		if (ApiDebugUtils.isDebuggable(applicationContext)) {
            ApiLog.addListener(ApiLogTracker.getInstance());
        }
	}

    @Override
    public Intent buildNewIntent(int activityId, Object... parameters) {
        Intent intent;
        // Fragment components take priority: if they come back and describe a fragment, the
        // branches below are never reached for that id, even when one of them also matches.
        FragmentComponents fragmentComponents = getFragmentComponents(activityId, parameters);
        if (fragmentComponents != null && fragmentComponents.isFragment()) {
            intent = SingleFragmentActivity.newIntent(mAppContext, fragmentComponents);
        } else if (activityId == 545259551 && assertClass(parameters,0, Push.class,false)) {
        	// push message: open the screen matching the push type
        	Push<?> push = (Push<?>) parameters[0];
            // The push type string picks the destination. A transaction update passes the raw push
            // entity to id 545259525. Chat and order-status pushes both pass only the order id to
            // 545259526. The casts assume the entity class matches the type string; a mismatched
            // entity throws ClassCastException.
            switch (push.getType()) {
                case "transactionupdate":
                intent = getIntent(545259525, push.getEntity());
                break;
                case "newchatmessage":
                OrderChatMessagePushEntity chatPushEntity = (OrderChatMessagePushEntity) push.getEntity();
                intent = getIntent(545259526, chatPushEntity.getOrderId());
                break;
                case "orderstatuschanged":
                OrderStatusChangedPushEntity ordersPushEntity = (OrderStatusChangedPushEntity) push.getEntity();
                intent = getIntent(545259526, ordersPushEntity.getOrderId());
                break;
                default:
                // Unknown push types fall back to 268435557, the same id that
                // buildNewFragmentComponents maps to PushesListFragment.
                intent = getIntent(268435557);
            }
        } else if (activityId == 536870917) {
            // pager container
            intent = PagerActivity.newIntent(mAppContext, (String) parameters[0], (FragmentComponents[]) parameters[1], (String[]) parameters[2]);
        } else {
            // Builds a diagnostic listing each parameter's class and value so an unmapped id can
            // be traced. For example, id 7 with ("a", null) gives "Activity not found. Activity
            // Id: 7  Param_0 class: java.lang.String value: a  Param_1 is null".
            StringBuilder errMsg = new StringBuilder("Activity not found. Activity Id: ").append(Integer.toString(activityId));
            if (parameters != null && parameters.length > 0) {
                Object temp;
                for (int i = 0; i < parameters.length; i++) {
                    errMsg.append("  Param_").append(Integer.toString(i));
                    temp = parameters[i];
                    if (temp != null) {
                        errMsg.append(" class: ").append(temp.getClass().getName());
                        errMsg.append(" value: ").append(temp.toString());
                    } else {
                        errMsg.append(" is null");
                    }
                }
            }
            // An unmatched id never yields an Intent from this method; the caller gets an
            // IllegalArgumentException instead.
            throw new IllegalArgumentException(errMsg.toString());
        }
        return intent;
    }

    @Override
    public FragmentComponents buildNewFragmentComponents(int fragmentId, Object... parameters) {
        FragmentComponents components = new FragmentComponents();
        Bundle arguments = new Bundle();
        // The Bundle is attached before the switch, so the returned components carry a Bundle even
        // for ids that match no case. The subclass relies on this when it calls getArguments() and
        // writes into the result.
        components.setArguments(arguments);
        // Ids not listed here leave the fragment class unset and the Bundle empty; the subclass
        // sets its own classes after calling super.
        switch (fragmentId) {
            case 536870918:
                components.setFragmentClass(QrScannerFragment.class);
                break;
            case 545259521:
                components.setFragmentClass(BaseShopsListFragment.class);
                assertClass(parameters, 0, ShopFilter.class, true);
                putSerializable(arguments, "ShopsListFragment.ARG_FILTER", parameters, 0, ShopFilter.class);
                break;
            case 545259527:
                components.setFragmentClass(ShopsMapFragment.class);
                assertClass(parameters, 0, ShopFilter.class, true);
                putSerializable(arguments, "BaseShopsMapFragment.ARG_FILTER", parameters, 0, ShopFilter.class);
                break;
            case 536870919:
                components.setFragmentClass(BaseAboutFragment.class);
                break;
            case 268435557:
                components.setFragmentClass(PushesListFragment.class);
                break;
            case 545259522: // shop
                // A shop can arrive as an id String, an Identity or a ShopInfo, and all three go
                // under the same key, so that one key carries three possible value types. Any
                // other type, or null, stores nothing.
                if (getParam(parameters, 0) instanceof String) {
                    putString(arguments, "BaseShopFragment.ARG_SHOP", parameters, 0);
                } else if (getParam(parameters, 0) instanceof Identity) {
                    putSerializable(arguments, "BaseShopFragment.ARG_SHOP", parameters, 0, Identity.class);
                } else if (getParam(parameters, 0) instanceof ShopInfo) {
                    putSerializable(arguments, "BaseShopFragment.ARG_SHOP", parameters, 0, ShopInfo.class);
                }
                break;
            case 536870922: // shop by asset
                // An asset can be either an id String or an Asset object, stored under one key.
                // Anything else leaves the key absent.
                if (getParam(parameters, 0) instanceof String) {
                    putString(arguments, "BaseAssetFragment.ARG_ASSET", parameters, 0);
                } else if (getParam(parameters, 0) instanceof Asset) {
                    putSerializable(arguments, "BaseAssetFragment.ARG_ASSET", parameters, 0, Asset.class);
                }
                break;
            case 134217729:
                components.setFragmentClass(MessageDialog.class);
                // The parameters are title and message, then either an Integer button set followed
                // by an optional Bundle, or up to three String labels (positive, negative,
                // neutral) followed by the Bundle. The Bundle's index moves with the number of
                // labels. Example: (title, msg, "OK", "Cancel", extras) stores positive OK and
                // negative Cancel, and reads the Bundle from index 4.
                putString(arguments, "MessageDialog.ARG_TITLE", parameters, 0);
                putString(arguments, "MessageDialog.ARG_MESSAGE", parameters, 1);
                if (getParam(parameters, 2) instanceof Integer) {
                    putInt(arguments, "MessageDialog.ARG_BUTTONS", parameters, 2);
                    putBundle(arguments, "BaseDialogFragment.ARG_BUNDLE", parameters, 3);
                } else {
                    // When no Integer is given, ARG_BUTTONS is written as 0, whether or not labels
                    // follow.
                    arguments.putInt("MessageDialog.ARG_BUTTONS", 0);
                    if (getParam(parameters, 2) instanceof String) {
                        putString(arguments, "MessageDialog.ARG_BUTTON_POSITIVE", parameters, 2);
                        if (getParam(parameters, 3) instanceof String) {
                            putString(arguments, "MessageDialog.ARG_BUTTON_NEGATIVE", parameters, 3);
                            if (getParam(parameters, 4) instanceof String) {
                                putString(arguments, "MessageDialog.ARG_BUTTON_NEUTRAL", parameters, 4);
                                putBundle(arguments, "BaseDialogFragment.ARG_BUNDLE", parameters, 5);
                            } else {
                                putBundle(arguments, "BaseDialogFragment.ARG_BUNDLE", parameters, 4);
                            }
                        } else {
                            putBundle(arguments, "BaseDialogFragment.ARG_BUNDLE", parameters, 3);
                        }
                    } else {
                        putBundle(arguments, "BaseDialogFragment.ARG_BUNDLE", parameters, 2);
                    }
                }
                break;
            case 134217730:
                components.setFragmentClass(ProgressDialog.class);
                putString(arguments, "ProgressDialog.ARG_TITLE", parameters, 0);
                putString(arguments, "ProgressDialog.ARG_MESSAGE", parameters, 1);
                break;
            case 134217732:
                components.setFragmentClass(BarcodeDialog.class);
                putString(arguments, "BarcodeDialog.ARG_BARCODE", parameters, 0);
                break;
            case 545259526: // order
                // An order can be given as an id String, stored under ARG_ORDER_ID. Anything else,
                // including null, goes through the Order class check and is stored under
                // ARG_ORDER. An optional Identity at index 1 is then added as the shop.
                Object param = getParam(parameters, 0);
				if (param == null || !(param instanceof String)) {
                	// order
                	assertClass(parameters, 0, Order.class,false);
                	putSerializable(arguments, "BaseOrderFragment.ARG_ORDER", parameters, 0, Order.class);
                } else {
                	// string
                	putString(arguments, "BaseOrderFragment.ARG_ORDER_ID", parameters, 0);
                }
                if (assertClass(parameters, 1, Identity.class, true)) {
                    putSerializable(arguments, "FragmentUtils.ARG_SHOP", parameters, 1, Identity.class);
                }
                break;
            case 545259530: // order chat
            	putSerializable(arguments, "BaseChatFragment.ARG_ORDER", parameters, 0, Order.class);
            	break;
            case 536870915:
                components.setFragmentClass(PinFragment.class);
                putInt(arguments, "PinFragment.EXTRA_REASON", parameters, 0);
                break;
            case 536870920:
                components.setFragmentClass(TermsOfUseFragment.class);
                // This key is the plain "reason", not the class-prefixed form used elsewhere, so
                // the reader must look it up by that exact string.
                putInt(arguments, "reason", parameters, 0);
                break;
            case 536870923:
                components.setFragmentClass(LazyQrCodeFragment.class);
                // The QR code can be either a String or an HkQrCode, stored under one key. Any
                // other type leaves the key absent.
                if (getParam(parameters, 0) instanceof String) {
                    putString(arguments, "LazyQrCodeFragment.ARG_QR_CODE", parameters, 0);
                } else if (getParam(parameters, 0) instanceof HkQrCode) {
                    putSerializable(arguments, "LazyQrCodeFragment.ARG_QR_CODE", parameters, 0, HkQrCode.class);
                }
                break;
        }
        return components;
    }

}
