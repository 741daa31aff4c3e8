/*
 * Gives activities shared behaviour through lifecycle callbacks: it replaces the support action
 * bar with an inflated custom view, asks for exit confirmation on back in the main activity, and
 * routes action clicks to QR scanning or settings. It also resolves shop links: a UriHandler built
 * once forwards to onQrHandle, onShopHandle and onShopProductHandle, which show a progress dialog
 * and start a request chain in ShopOpenCallback. That chain finds the shop, loads its info and,
 * when a product id was given, its products, then clears the activity stack and opens the shop
 * screen and, if found, the product screen. Success paths signal onUriHandled directly; the
 * failure dialogs signal it when they are dismissed.
 */
package com.dornelix.mepay.ui.activity.lco;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dornelix.mepay.R;
import com.dornelix.mepay.ShopUriHandler;
import com.dornelix.sdk.api.BaseHonkioApi;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.entity.ShopProducts;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.ui.dialogs.MessageDialog;
import com.dornelix.sdk.app.ui.strategy.BaseViewLifeCycleObserver;
import com.dornelix.sdk.app.ui.strategy.ViewLifeCycleObserver;
import com.dornelix.sdk.app.utils.uri.UriHandler;

public class CommonActivityLifeCycleObserver extends BaseViewLifeCycleObserver {

	public static final String EXTRA_IS_MAIN = "BaseActivity.EXTRA_IS_MAIN";
	public static final String EXTRA_ACTIONBAR_LAYOUT_ID = "CommonActivityLifeCycleObserver.EXTRA_ACTIONBAR_LAYOUT_ID";

	public static final String DLG_TAG_EXIT = "BaseActivityLifeCycleObserver.DLG_TAG_EXIT";

	private View mActionBarView;
	private UriHandler mUriHandler;

	/**
	 * Default custom action-bar layout, used when the intent gives none; returning 0 leaves the
	 * action bar without a custom view.
	 */
	public int getActionBarLayout() {
		return R.layout.action_bar_layout;
	}

	@Override
	public void onCreate(ViewLifeCycleObserver.ViewController controller, Bundle savedInstanceState) {
		super.onCreate(controller, savedInstanceState);
		// setup ActionBar
		ActionBar actionbar = ((ActionBarActivity) controller.getActivity()).getSupportActionBar();
		// The host must be an ActionBarActivity, or the cast above throws ClassCastException.
		if (actionbar != null) {
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setDisplayUseLogoEnabled(false);
			actionbar.setDisplayHomeAsUpEnabled(false);
			actionbar.setDisplayShowCustomEnabled(true);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setElevation(0);

			// Resolution order is the intent extra, then getActionBarLayout(); an extra explicitly
			// set to 0 falls through to the default.
			int actionbar_layout_id = 0;
			// Check if ActionBar Layout ID set for Activity
			Intent intent = controller.getActivity().getIntent();
			if (intent.hasExtra(EXTRA_ACTIONBAR_LAYOUT_ID)) {
				actionbar_layout_id = intent.getIntExtra(EXTRA_ACTIONBAR_LAYOUT_ID, 0);
			}
			// Else check if ActionBar layout set for LifeCycleObserver
			if (actionbar_layout_id == 0)
				actionbar_layout_id = getActionBarLayout();
			// Init ActionBar layout
			if (actionbar_layout_id != 0) {
				// Inflated with a null parent so the layout params come from setCustomView; if no
				// layout resolves, or there is no support action bar, mActionBarView stays null
				// and getActionBarView returns null.
				mActionBarView = LayoutInflater.from(controller.getContext()).inflate(actionbar_layout_id, null);
				actionbar.setCustomView(mActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
			}
		}
	}

	@Override
	public boolean onBackPressed(ViewLifeCycleObserver.ViewController controller) {
		// The main activity consumes back and shows the exit dialog; the user's answer arrives in
		// onClickDialog under DLG_TAG_EXIT.
		if (isMain()) {
			showExitDialog();
			return true;
		} else {
			// A non-main activity at the task root starts another activity before returning false,
			// which leaves the default back handling to finish this one.
			if (controller.getActivity().isTaskRoot()) {
				controller.startActivity(AppController.getIntent(536870916));
			}
			return false;
		}
	}

	public View getActionBarView() {
		return mActionBarView;
	}

	public void setActionContainerVisibility(boolean visible) {
		// Needs an inflated action-bar view that contains hk_action_container.
		getActionBarView().findViewById(R.id.hk_action_container).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onActionClick(ViewLifeCycleObserver.ViewController controller, int id) {
		// True only for the two ids handled here, so callers can tell a consumed click from an
		// unhandled one.
		boolean result = false;
		if (id == R.id.hk_action_qr_scan) {
			result = true;
			scanQrCode(controller);
		} else if (id == R.id.hk_action_settings) {
			result = true;
			controller.startActivity(AppController.getIntent(541065217));
		}
		return result;
	}

	@Override
	public UriHandler getUriHandler(final BaseActivity activity) {
		// Built once and kept, so the handler keeps forwarding to the activity passed on the first
		// call even when a later call passes another one.
		if (mUriHandler == null) {
			mUriHandler = new ShopUriHandler() {

				@Override
				public void onQrHandle(Uri uri, String qrId) {
					CommonActivityLifeCycleObserver.this.onQrHandle(activity, qrId);
				}

				@Override
				public void onShopHandle(Uri uri, String shopId) {
					CommonActivityLifeCycleObserver.this.onShopHandle(activity, shopId);
				}

				@Override
				public void onShopProductHandle(Uri uri, String shopId, String productId) {
					CommonActivityLifeCycleObserver.this.onShopProductHandle(activity, shopId, productId);
				}

				@Override
				public boolean unknownUri(Uri uri) {
					return CommonActivityLifeCycleObserver.this.unknownUri(activity, uri);
				}

			};
		}
		return mUriHandler;
	}

	public void scanQrCode(ViewLifeCycleObserver.ViewController controller) {
		Intent intent = AppController.getIntent(536870918);
		// Started for a result under request code 101.
		controller.startActivityForResult(intent, 101);
	}

	protected void onQrHandle(BaseActivity activity, String qr_id) {
		activity.showProgressDialog();
		// A null product id means a found shop opens without a product lookup.
		BaseHonkioApi.shopFindByQrId(qr_id, 0, new ShopOpenCallback(activity, null));
	}

	public void onShopHandle(BaseActivity activity, String shop_id) {
		onShopProductHandle(activity, shop_id, null);
	}

	public void onShopProductHandle(BaseActivity activity, String shop_id, String product_id) {
		activity.showProgressDialog();
		// Same lookup call as onQrHandle, with shop_id as the search value; the product id travels
		// in the callback.
		BaseHonkioApi.shopFindByQrId(shop_id, 0, new ShopOpenCallback(activity, product_id));
	}

	protected boolean unknownUri(BaseActivity activity, Uri uri) {
		return false;
	}

	protected void onUriHandled(BaseActivity activity) {
		activity.onUriHandled();
	}

	@Override
	public boolean onClickDialog(ViewLifeCycleObserver.ViewController controller, BaseDialogFragment dialog, int which) {
		boolean result = false;
		// Only the exit dialog is handled here, and others go to the base observer; any button on
		// it consumes the click, but only the positive one clears the stack.
		if (DLG_TAG_EXIT.equals(dialog.getTag())) {
			result = true;
			if (which == DialogInterface.BUTTON_POSITIVE) {//exit
				BaseActivity.clearStack(controller.getContext(), 0);
			}
		} else {
			result = super.onClickDialog(controller, dialog, which);
		}
		return result;
	}

	protected boolean isMain() {
		// The flag is read from the intent of the controller's current activity and is false when
		// absent.
		return getController().getActivity().getIntent().getBooleanExtra(EXTRA_IS_MAIN, false);
	}

	protected void showExitDialog() {
		showMessage(DLG_TAG_EXIT, R.string.dlg_exit_title, R.string.dlg_exit_message, MessageDialog.BUTTONS_YES_NO);
	}

	/**
	 * Keeps the requesting activity and optional product id across the find, info and products
	 * requests.
	 */
	private class ShopOpenCallback implements RequestCallback<ShopFind> {

		private BaseActivity mActivity;
		private String mProductId;

		public ShopOpenCallback(BaseActivity context, String product_id) {
			mActivity = context;
			mProductId = product_id;
		}

		@Override
		public boolean onComplete(Response<ShopFind> response) {
			if (response.isStatusAccept()) {
				ShopFind result = response.getResult();
				Shop shop = null;
				// Only the first match is used; an empty list counts as not found.
				if (result.getList().size() > 0) {
					shop = result.getList().get(0);
				}
				if (shop != null) {
					// The progress dialog stays up across this second request and is dismissed by
					// its callback.
					BaseHonkioApi.shopGetInfo(shop, 0, mShopGetCallback);
				} else {
					mActivity.dismissProgressDialog();
					Bundle args = new Bundle();
					args.putString(MessageDialog.ARG_MESSAGE, mActivity.getString(R.string.dlg_shop_not_found_message));
					BaseDialogFragment dlg = new UriHandlerDialogFragment();
					dlg.setArguments(args);
					// This dialog calls onUriHandled when dismissed, so the not-found path also
					// ends URI handling.
					dlg.show(mActivity.getSupportFragmentManager(), UriHandlerDialogFragment.class.getName(), true);
				}
			} else {
				// A non-accepted status goes through onError, whose result is returned.
				return onError(response.getAnyError());
			}
			return true;
		}

		@Override
		public boolean onError(RpError error) {
			mActivity.dismissProgressDialog();
			// The observer's onError gets the first chance; only when it returns false is the
			// generic failure dialog shown.
			if (!CommonActivityLifeCycleObserver.this.onError(mActivity, error)) {
				Bundle args = new Bundle();
				args.putString(MessageDialog.ARG_MESSAGE, mActivity.getString(R.string.dlg_failed_shop_message));
				BaseDialogFragment dlg = new UriHandlerDialogFragment();
				dlg.setArguments(args);
				dlg.show(mActivity.getSupportFragmentManager(), UriHandlerDialogFragment.class.getName(), true);
			}
			return true;
		}

		/**
		 * Held as a field so the products callback can delegate its errors here and show the same
		 * failure dialog.
		 */
		private RequestCallback<ShopInfo> mShopGetCallback = new RequestCallback<ShopInfo>() {

			@Override
			public boolean onError(RpError error) {
				mActivity.dismissProgressDialog();
				if (!CommonActivityLifeCycleObserver.this.onError(mActivity, error)) {
					Bundle args = new Bundle();
					args.putString(MessageDialog.ARG_MESSAGE, mActivity.getString(R.string.dlg_failed_shop_message));
					BaseDialogFragment dlg = new UriHandlerDialogFragment();
					dlg.setArguments(args);
					dlg.show(mActivity.getSupportFragmentManager(), UriHandlerDialogFragment.class.getName(), true);
				}
				return true;
			}

			@Override
			public boolean onComplete(Response<ShopInfo> response) {
				if (response.isStatusAccept()) {
					final Shop shop = response.getResult().getShop();
					// Without a product id only the shop opens: the stack is cleared with the
					// exclude-from-recents flag and the shop intent, marked NEW_TASK, starts from
					// the context clearStack returns.
					if (mProductId == null) {
						mActivity.dismissProgressDialog();
						Intent shopIntent = AppController.getIntent(545259522, shop);
						shopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Context context = BaseActivity.clearStack(mActivity, Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						context.startActivity(shopIntent);
						onUriHandled(mActivity);
					} else {
						// With a product id the shop's products are loaded before any screen
						// opens.
						HonkioApi.shopGetProducts(null, shop, 0, new RequestCallback<ShopProducts>() {

							@Override
							public boolean onError(RpError error) {
								return mShopGetCallback.onError(error);
							}

							@Override
							public boolean onComplete(Response<ShopProducts> response) {
								if (!response.isStatusAccept()) {
									return onError(response.getAnyError());
								}
								Product product = null;
								// Linear search by id; the first match wins.
								for (Product prod : response.getResult()) {
									if (mProductId.equals(prod.getId())) {
										product = prod;
										break;
									}
								}

								mActivity.dismissProgressDialog();

								Intent shopIntent = AppController.getIntent(545259522, shop);

								// The shop screen starts before the product screen, so the product
								// screen opens on top of it; a missing product still opens the
								// shop and shows a short toast.
								Context context = BaseActivity.clearStack(mActivity, Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								context.startActivity(shopIntent);
								if (product != null) {
									Intent prodIntent = AppController.getIntent(545259523, shop,
											product);
									context.startActivity(prodIntent);
								} else {
									Toast.makeText(mActivity,
											mActivity.getString(R.string.dlg_shop_product_not_found_message),
											Toast.LENGTH_SHORT).show();
								}
								onUriHandled(mActivity);
								return true;
							}
						});
					}
				} else {
					return onError(response.getAnyError());
				}
				return true;
			}
		};
	}

	/**
	 * Message dialog for URI failures; dismissing it notifies the hosting BaseActivity that URI
	 * handling is over.
	 */
	public static class UriHandlerDialogFragment extends MessageDialog {

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			Activity activity = getActivity();
			// getActivity returns null once the fragment is detached, and hosts that are not a
			// BaseActivity are ignored.
			if (activity != null && activity instanceof BaseActivity) {
				((BaseActivity) activity).onUriHandled();
			}
		}

	}

}
