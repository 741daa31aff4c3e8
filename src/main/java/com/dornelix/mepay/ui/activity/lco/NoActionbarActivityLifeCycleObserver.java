/*
 * Applies the no-title-bar theme from the onWillCreate hook; Android needs setTheme before any
 * views are inflated, so this call must not move to a later callback.
 */
package com.dornelix.mepay.ui.activity.lco;

import android.os.Bundle;

import com.dornelix.mepay.R;
import com.dornelix.sdk.app.ui.strategy.BaseViewLifeCycleObserver;
import com.dornelix.sdk.app.ui.strategy.ViewLifeCycleObserver;

public class NoActionbarActivityLifeCycleObserver extends BaseViewLifeCycleObserver {

	@Override
	public void onWillCreate(ViewLifeCycleObserver.ViewController controller, Bundle savedInstanceState) {
		controller.getActivity().setTheme(R.style.MePay_Theme_NoTitleBar);
	}

}
