/*
 * Reuses the parent's action handling and, whenever the parent consumes a click (QR scan or
 * settings), also calls finishAfterOnStop on the host, which must be a BaseActivity.
 */
package com.dornelix.mepay.ui.activity.lco;

import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.strategy.ViewLifeCycleObserver;

public class TouActivityLifeCycleObserver extends NoActionsActivityLifeCycleObserver {

	@Override
	public boolean onActionClick(ViewLifeCycleObserver.ViewController controller, int id) {
		boolean result = false;
		if (super.onActionClick(controller, id)) {
			result = true;
			((BaseActivity) controller.getActivity()).finishAfterOnStop();
		}
		return result;
	}
}
