/*
 * Validates a scanned stamp string on a background thread and reports the outcome through three
 * abstract callbacks. handle starts a ValidationTask and returns at once. The task first looks in
 * StampStorage for a matching stamp that is already valid and, if it finds one, reports a second
 * scan. Otherwise it stores the string, mapping storage exceptions to error codes, and sends the
 * stamp's transaction to the server with BaseHonkioApi.shopStamp. It then sleeps until the server
 * callback interrupts it or the delay expires, re-reads the stored row and reports it as a
 * ShopStamp. Every callback is posted through a Handler to the thread that called handle.
 */
package com.dornelix.sdk.app.utils.uri;

import android.database.Cursor;
import android.os.Handler;

import com.dornelix.sdk.api.BaseHonkioApi;
import com.dornelix.sdk.api.model.database.StampStorage;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.ui.activities.BaseActivity;

import java.security.InvalidParameterException;
import java.security.SignatureException;
import java.text.ParseException;

/**
 * Handle received ticket data string.
 */
@Deprecated
public abstract class StampValidationUriHandler implements UriHandler {

	/**
	 * Codes passed to onValidateError: putStamp's three checked exceptions map to INVALID_SHOP,
	 * INVALID_SIGNATURE and PARSE, and any missing or unsaved row gives UNKNOWN.
	 */
	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_INVALID_SIGNATURE = 1;
	public static final int ERROR_INVALID_SHOP = 2;
	public static final int ERROR_PARSE = 3;

	/**
	 * 10 * 60 * 1000 = 600,000 ms, passed as the window argument to getTicketByString, and the
	 * longest wait for the server's answer to a stamp.
	 */
	public static final long SECOND_VALIDATION_DELAY = 10 * 60 * 1000; // 10 minutes

	/**
	 * Supplies the context for StampStorage and the onError handler used when the server reports
	 * an error.
	 */
	private BaseActivity mActivity;

	public StampValidationUriHandler(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean handle(String ticketDataString) {
		// The return value only confirms that the task started; the real outcome arrives later
		// through the callbacks.
		new ValidationTask(ticketDataString, System.currentTimeMillis()).start();
		return true;
	}

	public BaseActivity getActivity() {
		return mActivity;
	}

	/**
	 * Fires when OrderTicket validation was successful
	 * @param ticket OrderTicket-info
	 */
	public abstract void onValidateComplete(final ShopStamp ticket);

	/**
	 * Fires when OrderTicket was already validated. <br>
	 * For example, user has scanned ticket-QR twice
	 * @param ticket OrderTicket-info
	 */
	public abstract void onValidateTwice(final ShopStamp ticket);

	/**
	 * Fires on ticket data parsing errors.<br>
	 * Possible values: {@link #ERROR_UNKNOWN}, {@link #ERROR_INVALID_SIGNATURE},
	 * {@link #ERROR_INVALID_SHOP} or {@link #ERROR_PARSE}
	 * @param error one of parsing error-codes: {@link #ERROR_UNKNOWN}, {@link #ERROR_INVALID_SIGNATURE}, 
	 * {@link #ERROR_INVALID_SHOP} or {@link #ERROR_PARSE}
	 */
	public abstract void onValidateError(final int error);

	private class ValidationTask extends Thread {

		/**
		 * Created on the thread that constructs the task, which is the caller of handle. That
		 * thread therefore needs a Looper, and it receives every callback.
		 */
		private Handler mHandler = new Handler();
		private String mTicketDataString;
		private long mValidationTime;

		public ValidationTask(String ticketDataString, long validationTime) {
			mTicketDataString = ticketDataString;
			mValidationTime = validationTime;
		}

		@Override
		public void run() {
			final StampStorage ts = StampStorage.getInstance(mActivity);

			// A stamp found within the window and marked valid is reported as a second scan and
			// never resent; one found but not valid is closed and processed again as new.
			Cursor ticket = ts.getTicketByString(mTicketDataString, SECOND_VALIDATION_DELAY);
			if (ticket != null) {
				if (ticket.moveToFirst() && ticket.getInt(ticket.getColumnIndex("stamp_product_is_valid")) >= 1) {
					notifyValidateTwice(new ShopStamp(ticket));
					ticket.close();
					return;
				} else {
					ticket.close();
				}
			}
			final long savedTicketId;
			try {
				// Storing parses and checks the string, and each checked exception ends the task
				// with its own error code.
				savedTicketId = ts.putStamp(mTicketDataString);
			} catch (InvalidParameterException e) {
				notifyValidateError(ERROR_INVALID_SHOP);
				return;
			} catch (SignatureException e) {
				notifyValidateError(ERROR_INVALID_SIGNATURE);
				return;
			} catch(ParseException e) {
				notifyValidateError(ERROR_PARSE);
				return;
			}


			// A non-positive id means nothing was saved, which is reported as ERROR_UNKNOWN.
			if (savedTicketId > 0) {
				ticket = ts.getTicketById(savedTicketId);
				if (ticket != null) {
					if (ticket.moveToFirst()) {
						String transactionId = ticket.getString(ticket.getColumnIndex("stamp_transaction_id"));
						final String ticketName = ticket.getString(ticket.getColumnIndex("stamp_product_name"));
						// Both server callbacks write the result into the stamp row before
						// interrupting this thread, so the re-read after the sleep sees that
						// result.
						BaseHonkioApi.shopStamp(transactionId, null, 0, new RequestCallback<Transaction>() {

							@Override
							public boolean onComplete(Response<Transaction> response) {
								ts.updateStampFromResponse(response, savedTicketId, ticketName);
								ValidationTask.this.interrupt();
								return true;

							}

							@Override
							public boolean onError(RpError error) {
								ts.updateStampFromError(error, savedTicketId);
								ValidationTask.this.interrupt();
								// The return value is whatever the activity's own error handling
								// returns.
								return mActivity.onError(error);
							}
						});
						ticket.close();

						// wait until the server callback interrupts this thread, or at most the delay
						try {
							// If the callback has already interrupted the thread, sleep throws at
							// once; if no callback ever comes, the row is reported after 600,000
							// ms in whatever state it then holds.
							Thread.sleep(SECOND_VALIDATION_DELAY);
						} catch (InterruptedException e) {
							//normal situation
						}
						ticket = ts.getTicketById(savedTicketId);
						if (ticket != null) {
							if (ticket.moveToFirst()) {
								// Reported through onValidateComplete whether the server answered
								// with success, with an error, or not at all; callers read the
								// outcome from the ShopStamp's fields.
								final ShopStamp tInfo = new ShopStamp(ticket);
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										onValidateComplete(tInfo);

									}
								});
								ticket.close();

							} else {
								notifyValidateError(ERROR_UNKNOWN);
								ticket.close();
							}
						} else {
							notifyValidateError(ERROR_UNKNOWN);
						}
					} else {
						notifyValidateError(ERROR_UNKNOWN);
						ticket.close();
					}
				} else {
					notifyValidateError(ERROR_UNKNOWN);
				}
			} else {
				notifyValidateError(ERROR_UNKNOWN);
			}


		}

		private void notifyValidateError(final int error) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					onValidateError(error);
				}
			});
		}

		private void notifyValidateTwice(final ShopStamp ticket) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					onValidateTwice(ticket);
				}
			});
		}
	}

	/**
	 * Immutable snapshot of the cursor's current row; a column the helpers cannot read leaves its
	 * field null, 0 or false.
	 */
	public static class ShopStamp {

		public final String name;
		public final boolean isValid;
		public final long readingTime;
		public final long validFrom;
		public final long validTo;
		public final boolean isSentToServer;
		public final int serverErrorCode;

		public ShopStamp(Cursor ticket) {
			name = getString(ticket, "stamp_product_name");
			readingTime = getLong(ticket, "stamp_reading_time");
			validFrom = getLong(ticket, "stamp_product_valid_from");
			validTo = getLong(ticket, "stamp_product_valid_to");
			// Any stored value of 1 or more counts as true.
			isValid = getInt(ticket, "stamp_product_is_valid") >= 1;
			isSentToServer = getInt(ticket, "stamp_is_sent_to_server") >= 1;
			serverErrorCode = getInt(ticket, "stamp_server_error_code");
		}

		private String getString(Cursor cursor, String field) {
			int col = cursor.getColumnIndex(field);
			// A column is read only when its index is above 0; otherwise the helper returns null,
			// and the two numeric helpers below return 0.
			if (col > 0) {
				return cursor.getString(col);
			}
			return null;
		}

		private long getLong(Cursor cursor, String field) {
			int col = cursor.getColumnIndex(field);
			if (col > 0) {
				return cursor.getLong(col);
			}
			return 0;
		}

		private int getInt(Cursor cursor, String field) {
			int col = cursor.getColumnIndex(field);
			if (col > 0) {
				return cursor.getInt(col);
			}
			return 0;
		}
	}
}
