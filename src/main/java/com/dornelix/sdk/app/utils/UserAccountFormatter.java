/*
 * Formats user accounts for display as a name, description, logo drawable and remaining amount
 * through one swappable Format strategy held in a static field. Each static method delegates to
 * that instance. initInstance may install a custom implementation, but only before the first
 * formatting call: that call lazily creates the built-in FormatImpl, and any later initInstance
 * throws. Within FormatImpl, getAccountDesc calls the instance's own formatAmount for accounts
 * with a remaining balance.
 */
package com.dornelix.sdk.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.app.R;

public class UserAccountFormatter {

	public interface Format {
		String getAccountName(Context context, UserAccount ua);
		String getAccountDesc(Context context, UserAccount ua);
		int getAccountLogo(Context context, UserAccount ua);
		String formatAmount(Context context, UserAccount ua);
	}

	/**
	 * Set once, either by initInstance or by the first getInstance call, and never reset
	 * afterwards.
	 */
	private static Format sInstance;

	@SuppressWarnings("unused")
	public static void initInstance(Format impl) {
		// Also refuses installation when a formatting call has already created the default
		// FormatImpl.
		if (sInstance != null) {
			throw new IllegalStateException("UserAccountFormatter instance already initialized");
		}

		sInstance = impl;
	}

	private static synchronized Format getInstance() {
		if (sInstance == null) {
			sInstance = new FormatImpl();
		}
		return sInstance;
	}

	public static String getAccountName(Context context, UserAccount ua) {
		return getInstance().getAccountName(context, ua);
	}

	public static String getAccountDesc(Context context, UserAccount ua) {
		return getInstance().getAccountDesc(context, ua);
	}

	public static int getAccountLogo(Context context, UserAccount ua) {
		return getInstance().getAccountLogo(context, ua);
	}

	public static String formatAmount(Context context, UserAccount ua) {
		return getInstance().formatAmount(context, ua);
	}


	public static class FormatImpl implements Format {

		@Override
		public String getAccountName(Context context, UserAccount ua) {
			// "unknown" is returned only for a null type; a non-null type that is not recognized
			// is shown as its raw string.
			String out = "unknown";
			if (ua.getType() != null) {
				if (ua.typeIs("X_BILLING")) {
					out = context.getResources().getString(R.string.account_name_xbilling);
				} else if (ua.typeIs("BONUS")) {
					out = context.getResources().getString(R.string.account_name_bonus);
				} else if (ua.typeIs("OPERATOR")) {
					out = context.getResources().getString(R.string.account_name_operator);
				} else if (ua.typeIs("CREDITCARD")) {
					out = context.getResources().getString(R.string.account_name_creditcard);
				} else if (ua.typeIs("MERCHANTINVOICE")) {
					out = context.getResources().getString(R.string.account_name_merchant_invoice);
				} else {
					out = ua.getType();
				}
			}
			return out;
		}

		@Override
		public int getAccountLogo(Context context, UserAccount ua) {
			// Stays 0, meaning no icon, for any type other than the four handled below.
			int drawable = 0;
			if (ua.typeIs("CREDITCARD")) {
				drawable = R.drawable.hk_ic_account_card;
				// For cards the description is read as the card number, and its first digit picks
				// the brand icon: for example, "4111…" gives the Visa icon, while any other first
				// digit keeps the generic card icon.
				String cardNumber = ua.getDescription();
				if (cardNumber != null) {
					if (cardNumber.startsWith("3")) {
						drawable = R.drawable.hk_ic_card_american;
					} else if (cardNumber.startsWith("4")) {
						drawable = R.drawable.hk_ic_card_visa;
					} else if (cardNumber.startsWith("5")) {
						drawable = R.drawable.hk_ic_card_master;
					} else if (cardNumber.startsWith("6")) {
						drawable = R.drawable.hk_ic_card_discover;
					}
				}
			} else if (ua.typeIs("MERCHANTINVOICE")) {
				drawable = R.drawable.hk_ic_account_invoice;
			} else if (ua.typeIs("OPERATOR")) {
				drawable = R.drawable.hk_ic_account_operator;
			} else if (ua.typeIs("BONUS")) {
				drawable = R.drawable.hk_ic_account_bonus;
			}
			return drawable;
		}

		@Override
		public String getAccountDesc(Context context, UserAccount ua) {
			// Operator accounts always get a fixed text; otherwise accounts with a remaining
			// balance show it through account_left, formatted by formatAmount, and all others fall
			// back to the raw description.
			return ua.typeIs("OPERATOR") ? context.getString(R.string.account_desc_operator)
					: ua.isHasLeft() ? context.getString(R.string.account_left, formatAmount(context, ua))
					: ua.getDescription();
		}

		@SuppressLint("DefaultLocale")
		@Override
		public String formatAmount(Context context, UserAccount ua) {
			// Two decimals in the device's default locale, so 12.5 becomes "12.50" or "12,50"
			// depending on that locale.
			return String.format("%.2f", ua.getLeft());
		}
	}
}
