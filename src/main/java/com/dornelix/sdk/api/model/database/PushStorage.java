/*
 * Deprecated stand-alone class whose methods ignore their arguments and return fixed results: 0
 * pushes counted, a null push, 0 rows removed, and -1 for invoice removal.
 */
package com.dornelix.sdk.api.model.database;

import android.content.Context;
import android.net.Uri;

import com.dornelix.sdk.api.model.push.Push;

@Deprecated
public class PushStorage {

	private static final String CONTENT_AUTHORITY = "com.dornelix.api.model.database";
	private static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);
	
	private static PushStorage sInstance;

	@Deprecated
	public static PushStorage getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushStorage(context);
		}
		return sInstance;
	}

	/**
	 * The context argument is not stored.
	 */
	private PushStorage(Context context) {
	}
	
	@Deprecated
	public long getInvoicePushesCount(String invoiceId) {
		return 0;
	}
	
	@Deprecated
	public Push<?> getPush(long dbId) {
		return null;
	}
	
	@Deprecated
	public int removePush(long id) {
		return 0;
	}

	@Deprecated
	public int removeInvoicePush(String invoiceId) {
		return -1;
	}
}
