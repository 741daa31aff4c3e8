/*
 * Keeps the shared custom action bar but hides its action container, which works only after
 * super.onCreate has inflated that view.
 */
package com.dornelix.mepay.ui.activity.lco;

import android.os.Bundle;

import com.dornelix.sdk.app.ui.strategy.ViewLifeCycleObserver;

public class NoActionsActivityLifeCycleObserver extends CommonActivityLifeCycleObserver {

	@Override
	public void onCreate(ViewLifeCycleObserver.ViewController controller, Bundle savedInstanceState) {
		super.onCreate(controller, savedInstanceState);
		setActionContainerVisibility(false);
	}

}
