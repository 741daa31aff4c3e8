package com.dornelix.sdk.app.utils.uri;

import android.net.Uri;

import java.util.List;

/**
 * Routes by path segment. Subclasses override the handle* hooks and checkAuthority; every default
 * hook declines by returning false.
 */
public class BaseUriHandler implements UriHandler {

	public static final String PATH_QR = "qr";

	public static final String PATH_ORDER = "order";

	public static final String PATH_INVITE = "invite";

	public static final String PATH_ASSET = "asset";

	public static final String PATH_LOGIN = "login";

	@Override
	public boolean handle(String url) {
		return handle(Uri.parse(url));
	}

	@Override
	public boolean handle(Uri uri) {
		// The default check accepts any authority, a null one included.
		if (!checkAuthority(uri.getAuthority())) return false;

		List<String> pathSegments = uri.getPathSegments();
		boolean success = false;
		// The last segment is matched against "login" before the pairs below, so "/qr/login" goes
		// to handleLogin, not handleQrId.
		if (pathSegments.size() >= 1) {
			String lastSegment = pathSegments.get(pathSegments.size() - 1);
			switch (lastSegment) {
				case PATH_LOGIN:
					return handleLogin(uri);
			}
		}
		// The second-to-last segment selects the operation and the last segment is its id. For
		// example, "/x/order/42" calls handleOrder("42", uri). A matched operation's result is
		// returned directly.
		if (pathSegments.size() >= 2) {
			String lastId = pathSegments.get(pathSegments.size() - 1);
			String operation = pathSegments.get(pathSegments.size() - 2);
			switch (operation) {
				case PATH_QR:
					return handleQrId(lastId, uri);
				case PATH_ORDER:
					return handleOrder(lastId, uri);
				case PATH_INVITE:
					return handleInvite(lastId, uri);
				case PATH_ASSET:
					return handleAsset(lastId, uri);
			}
		}

		if (!success && pathSegments.size() == 3 && "share".equals(pathSegments.get(0))
				&& PATH_ORDER.equals(pathSegments.get(1))) {
			// fallback
			success = handleOrder(pathSegments.get(2), uri);
		}

		return success;
	}

	/**
	 * Override to restrict which hosts are handled. Returning false makes handle() decline before
	 * any path parsing.
	 */
	protected boolean checkAuthority(final String authority) {
		return true;
	}

	/**
	 * Handle login operation
	 * @param uri complete uri
	 * @return true if handled successfully
	 */
	protected boolean handleLogin(final Uri uri) {
		return false;
	}

	/**
	 * Handle QR-Id operation
	 * @param id qrId
	 * @param uri complete uri
	 * @return true if handled successfully
	 */
	protected boolean handleQrId(final String id, final Uri uri) {
		return false;
	}

	/**
	 * Handle order operation
	 * @param id orderId
	 * @param uri complete uri
	 * @return true if handled successfully
	 */
	protected boolean handleOrder(final String id, final Uri uri) {
		return false;
	}

	/**
	 * Handle invitation operation
	 * @param id invitation id
	 * @param uri complete uri
	 * @return true if handled successfully
	 */
	protected boolean handleInvite(final String id, final Uri uri) {
		return false;
	}

	/**
	 * Handle asset operation
	 * @param id assetId
	 * @param uri complete uri
	 * @return true if handled successfully
	 */
	protected boolean handleAsset(final String id, final Uri uri) {
		return false;
	}
}
