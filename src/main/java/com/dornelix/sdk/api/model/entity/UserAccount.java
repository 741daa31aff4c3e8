/*
 * Describes one payment account by type and number, with balance, limit, display fields and flags.
 * As an AbsFilter it also writes its type and number under account_type and account_number into a
 * message or a params map. Type and number alone define identity: equals and hashCode use only
 * them, and isDummy and isHidden classify accounts from them.
 */
package com.dornelix.sdk.api.model.entity;

import android.text.TextUtils;

import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class UserAccount extends AbsFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Account type codes; NETS and CREDITCARD hold the same string, so typeIs cannot tell them
	 * apart.
	 */
	public static final class Type {
		public static final String VISA_TEST = "VISA";
		public static final String SEITATECH = "SEITATECH";
		public static final String X_BILLING = "X_BILLING";
		public static final String OPERATOR = "OPERATOR";
		public static final String INVOICE = "MERCHANTINVOICE";
		public static final String BONUS = "BONUS";
		public static final String NETS = "CREDITCARD";
		public static final String CREDITCARD = "CREDITCARD";
	}

	/**
	 * Number that marks a credit card or SEITATECH account as a placeholder in isDummy.
	 */
	public static final String ZERO_NUMBER = "0";

	private int mIndex;
	private String mType;
	private String mNumber;
	private String mDescription;
	private double mLeft;
	private boolean mHasLeft;
	private double mLimit;
	private String mTitle;
	private boolean isSigned = true;
	private boolean isEnabled = true;
	private String mLogoUrl;
	private String mCreationParams;

	public UserAccount() {
	}

	public UserAccount(String type, String number) {
		mType = type;
		mNumber = number;
	}

	/**
	 * Copies index, type, number, balance, limit, signed flag, description and creation params;
	 * title, logo URL and the enabled flag are not copied, so enabled starts as true.
	 */
	public UserAccount(UserAccount src) {
		mIndex = src.mIndex;
		mType = src.mType;
		mNumber = src.mNumber;
		mLeft = src.mLeft;
		mHasLeft = src.mHasLeft;
		mLimit = src.mLimit;
		isSigned = src.isSigned;
		mDescription = src.mDescription;
		mCreationParams = src.mCreationParams;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	/**
	 * @return true if the type matches one of the given types, or if no type is given
	 */
	public boolean typeIs(String... types) {
		boolean result = false;
		if (mType != null) {
			for (String type : types) {
				if (mType.equals(type)) {
					result = true;
					break;
				}
			}
		}
		if (result) {
			return true;
		} else {
			// Even with no match, an empty list or a null first element counts as a match, so
			// typeIs() is true for any account, while typeIs("VISA") on a "BONUS" account is
			// false.
			return types == null || types.length == 0 || types[0] == null;
		}
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		this.mNumber = number;
	}

	public double getLeft() {
		return mLeft;
	}

	public void setLeft(double left) {
		// Ignored unless the account tracks a balance, so setHasLeft(true) must come before
		// setLeft.
		if (isHasLeft()) {
			this.mLeft = left;
		}
	}

	public boolean isHasLeft() {
		return mHasLeft;
	}

	public void setHasLeft(boolean isHasLeft) {
		this.mHasLeft = isHasLeft;
	}

	public boolean enoughLeft(double amount) {
		// A zero amount, or an account with no tracked balance, always passes; otherwise, with 5.0
		// left, an amount of 5.0 passes and 7.5 fails.
		return amount == 0 || !isHasLeft() || this.mLeft >= amount;
	}

	public double getLimit() {
		return mLimit;
	}

	public void setLimit(double leftLimit) {
		this.mLimit = leftLimit;
	}

	public boolean isSigned() {
		return isSigned;
	}

	public void setIsSigned(boolean isSigned) {
		this.isSigned = isSigned;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		mLogoUrl = logoUrl;
	}
	
	public boolean isHidden(){
		// Placeholder accounts and accounts of the invoice or bonus type are treated as hidden.
		return isDummy() || typeIs(Type.INVOICE) || typeIs(Type.BONUS);
	}	
	
	public boolean isDummy() {
		// A missing type or number, or the number "0" on a credit card or SEITATECH account, marks
		// a placeholder.
		return mType == null
				|| mNumber == null
				|| (typeIs(Type.CREDITCARD) && ZERO_NUMBER.equals(mNumber))
				|| (typeIs(Type.SEITATECH) && ZERO_NUMBER.equals(mNumber))
				|| (typeIs(Type.CREDITCARD) && ZERO_NUMBER.equals(mNumber));
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	@Deprecated
	public String getCreationParams() {
		return mCreationParams;
	}

	@Deprecated
	public void setCreationParams(String creationParams) {
		mCreationParams = creationParams;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserAccount other = (UserAccount) obj;
		if (!TextUtils.equals(mType, other.mType))
			return false;
		if (!TextUtils.equals(mNumber, other.mNumber))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[]{mType, mNumber});
	}

	@Override
	public String toString() {
		// Shows the description when it is non-empty, otherwise the type, which may be null.
		return mDescription != null && !"".equals(mDescription) ? mDescription
				: mType;
	}

	@Override
	public void applyTo(Message<?> message) {
		// applyTo and toParams pass the same two keys through applyIfNotNull, one into the message
		// and the other into a new map.
		applyIfNotNull(message, "account_type", getType());
		applyIfNotNull(message, "account_number", getNumber());
	}

	@Override
	public HashMap<String, Object> toParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		applyIfNotNull(params, "account_type", getType());
		applyIfNotNull(params, "account_number", getNumber());
		return params;
	}
}
