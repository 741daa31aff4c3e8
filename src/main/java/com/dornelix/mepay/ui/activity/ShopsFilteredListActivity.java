/*
 * Shows a tabbed pager with a shop list and a transaction history list, both narrowed by a service
 * type chosen from a spinner. The type is read from saved state or the launch intent before
 * super.onCreate, so getFragmentComponents can seed both filters from mServiceType. Later spinner
 * changes update the filters of the cached fragments in place and refresh them rather than
 * rebuilding the pager. The type is saved under the same key as the intent extra, so a recreated
 * activity restores the user's choice.
 */
package com.dornelix.mepay.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dornelix.mepay.R;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.web.message.filter.TransactionFilter;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.activities.PagerActivity;
import com.dornelix.sdk.app.ui.adapters.ServiceListAdapter;
import com.dornelix.sdk.app.ui.fragments.list.BaseShopsListFragment;
import com.dornelix.sdk.app.ui.fragments.list.TransactionsListFragment;
import com.dornelix.sdk.app.utils.ImageUtils;

public class ShopsFilteredListActivity extends PagerActivity {

	public static final String EXTRA_SERVICE_TYPE = "serviceType";

	/**
	 * Radius handed to the shop filter as the string "50000", in whatever units that filter uses.
	 */
	private static final long DEF_SEARCH_RADIUS = 50000;

	private String mServiceType;
	private BaseShopsListFragment mShopListFragment;
	private TransactionsListFragment mHistoryFragment;

	@Override
	protected int getDefaultLayoutId() {
		return R.layout.fragment_shops_list_filtered;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Saved state wins over intent extras, so a type the user changed survives recreation
		// instead of reverting to the launch value.
		Bundle extras = savedInstanceState;
		if (extras == null)
			extras = getIntent().getExtras();
		if (extras != null) {
			mServiceType = extras.getString(EXTRA_SERVICE_TYPE);
		}

		super.onCreate(savedInstanceState);

		TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
		tabs.setupWithViewPager(getViewPager());

		final Spinner spinServiceType = (Spinner) findViewById(R.id.hk_spinServiceType);
		final ServiceListAdapter adapter = new ServiceListAdapter(this, R.layout.list_item_shop_type_small,
				createServicesList());
		spinServiceType.setAdapter(adapter);

		// Preselects the matching entry without animation; a null or unknown type leaves the
		// spinner on position 0, the "all" entry.
		if (mServiceType != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (mServiceType.equals(adapter.getItem(i).service_type)) {
					spinServiceType.setSelection(i, false);
					break;
				}
			}
		}

		spinServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String newType = adapter.getItem(position).service_type;
				// Guards against the selection callback repeating the current type, for example
				// the first callback after preselecting "X" reports "X", so nothing is refreshed.
				if (isDifferent(newType, mServiceType)) {
					mServiceType = newType;
					// A fragment the pager has not created yet comes back null and is simply
					// skipped.
					if (getShopsListFragment() != null) {
						getShopsListFragment().getFilter().setServiceType(mServiceType);
						getShopsListFragment().onRefresh();
					}
					if (getHistoryFragment() != null) {
						getHistoryFragment().getFilter().getShopFilter().setServiceType(mServiceType);
						// The history list is hidden before its refresh so its old results are not
						// shown while it reloads.
						getHistoryFragment().setListShown(false);
						getHistoryFragment().onRefresh();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Clears the type only if one was set; the shop filter gets null while the history
				// shop filter gets an empty string, and neither list is refreshed here.
				if (mServiceType != null) {
					mServiceType = null;
					if (getShopsListFragment() != null) {
						getShopsListFragment().getFilter().setServiceType(null);
					}
					if (getHistoryFragment() != null) {
						getHistoryFragment().getFilter().getShopFilter().setServiceType("");
						getHistoryFragment().setListShown(false);
					}
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the intent extra key so onCreate reads saved state and launch extras the
		// same way.
		outState.putString(EXTRA_SERVICE_TYPE, mServiceType);
	}

	@Override
	protected FragmentComponents[] getFragmentComponents() {
		// Built from the current mServiceType, where null applies no service type; the shop tab
		// gets only the shop part, the history tab the whole transaction filter.
		TransactionFilter filter = new TransactionFilter();
		// add serviceType if selected
		filter.getShopFilter().setServiceType(mServiceType);
		filter.getShopFilter().setRadius(Long.toString(DEF_SEARCH_RADIUS));
		filter.getShopFilter().setQueryAllMerchants(true);
		// Create fragment components
		return new FragmentComponents[] {
				AppController.getFragmentComponents(545259521, filter.getShopFilter()),
				AppController.getFragmentComponents(545259529, null, filter) };

	}

	@Override
	protected String[] getTitles() {
		return new String[] { getString(R.string.main_page_shops), getString(R.string.main_page_history), "Push" };
	}

	/**
	 * Finds the first pager item of this class, searching from position 0, and caches it; while
	 * findFragment returns a negative position it stays null and the lookup is retried on the next
	 * call.
	 */
	private BaseShopsListFragment getShopsListFragment() {
		if (mShopListFragment == null) {
			int position = findFragment(BaseShopsListFragment.class, 0);
			if (position >= 0) {
				mShopListFragment = (BaseShopsListFragment) getAdapter().getItem(position);
			}
		}
		return mShopListFragment;
	}

	private TransactionsListFragment getHistoryFragment() {
		if (mHistoryFragment == null) {
			int position = findFragment(TransactionsListFragment.class, 0);
			if (position >= 0) {
				mHistoryFragment = (TransactionsListFragment) getAdapter().getItem(position);
			}
		}
		return mHistoryFragment;
	}

	/**
	 * The "all" entry carries a null type, which matches the initial null mServiceType.
	 */
	protected ServiceListAdapter.ListItem[] createServicesList() {
		return new ServiceListAdapter.ListItem[] {
				new ServiceListAdapter.ListItem(null, R.string.service_all,
						ImageUtils.getImageResourceIdForService(null)),
				new ServiceListAdapter.ListItem(Shop.ServiceType.CAR_WASH, R.string.service_wash,
						ImageUtils.getImageResourceIdForService(Shop.ServiceType.CAR_WASH)),
				new ServiceListAdapter.ListItem(Shop.ServiceType.VENDING, R.string.service_vending,
						ImageUtils.getImageResourceIdForService(Shop.ServiceType.VENDING)) };
	}

	private boolean isDifferent(String val1, String val2) {
		// Null-safe inequality: null and null are equal, while "a" against null and null against
		// "a" both count as different.
		return !(val1 == null && val2 == null || val1 != null && val1.equals(val2));
	}
}
