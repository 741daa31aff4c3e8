package com.dornelix.mepay;

import android.content.Context;
import android.content.Intent;

import com.dornelix.mepay.ui.activity.lco.CommonActivityLifeCycleObserver;
import com.dornelix.mepay.ui.activity.lco.NoActionbarActivityLifeCycleObserver;
import com.dornelix.mepay.ui.activity.lco.NoActionsActivityLifeCycleObserver;
import com.dornelix.mepay.ui.activity.lco.TouActivityLifeCycleObserver;
import com.dornelix.mepay.ui.fragment.MePayShopDetailsFragment;
import com.dornelix.mepay.ui.fragment.MePayShopProductFragment;
import com.dornelix.mepay.ui.fragment.ScannerFragment;
import com.dornelix.mepay.ui.fragment.ShopFragment;
import com.dornelix.mepay.ui.fragment.ShopsListFragment;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.appmodel.BaseUserAppController;
import com.dornelix.sdk.app.ui.activities.BaseActivity;

/**
 * MePay's controller: maps the ids the base controllers leave open to MePay's screens. The main
 * screen (536870916) is the QR scanner, whose Discover opens the shops list as the main screen.
 * Every screen gets MePay's action bar (CommonActivityLifeCycleObserver) unless its intent names
 * another observer; the start screens get none (login) or one without actions (PIN, terms of use).
 */
public class MePayAppController extends BaseUserAppController {

    public MePayAppController(Context applicationContext, String appUrl, Identity appIdentity) {
        super(applicationContext, appUrl, appIdentity);
    }

    @Override
    public String getGcmSenderId() {
        return mAppContext.getString(R.string.gcm_sender_id);
    }

    @Override
    public Intent buildNewIntent(int activityId, Object... parameters) {
        Intent intent;
        if (activityId == 536870916) { // main: the scanner, not started for a result
            intent = buildNewIntent(536870918, parameters)
                    .putExtra(CommonActivityLifeCycleObserver.EXTRA_IS_MAIN, true);
        } else {
            intent = super.buildNewIntent(activityId, parameters);
        }
        if (!intent.hasExtra(BaseActivity.EXTRA_LCO)) {
            intent.putExtra(BaseActivity.EXTRA_LCO, getLifeCycleObserverClass(activityId));
        }
        return intent;
    }

    @Override
    public FragmentComponents buildNewFragmentComponents(int fragmentId, Object... parameters) {
        FragmentComponents components = super.buildNewFragmentComponents(fragmentId, parameters);
        switch (fragmentId) {
            case 536870918:
                components.setFragmentClass(ScannerFragment.class);
                break;
            case 545259521:
                components.setFragmentClass(ShopsListFragment.class);
                break;
            case 545259522:
                components.setFragmentClass(ShopFragment.class);
                break;
            case 545259523:
                components.setFragmentClass(MePayShopProductFragment.class);
                break;
            case 268435457:
                components.setFragmentClass(MePayShopDetailsFragment.class);
                break;
        }
        return components;
    }

    private static Class<?> getLifeCycleObserverClass(int activityId) {
        switch (activityId) {
            case 536870913: // initialization
            case 536870914: // login
                return NoActionbarActivityLifeCycleObserver.class;
            case 536870915: // PIN
                return NoActionsActivityLifeCycleObserver.class;
            case 536870920: // terms of use
                return TouActivityLifeCycleObserver.class;
            default:
                return CommonActivityLifeCycleObserver.class;
        }
    }
}
