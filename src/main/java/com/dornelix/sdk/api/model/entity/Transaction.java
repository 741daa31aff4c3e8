/*
 * Holds one transaction record: shop and account details, status, amount and currency, messages,
 * bought products and extra account fields. Status and type are plain strings tested by helper
 * methods. When a product list is set while the amount is NaN, the amount and currency are derived
 * from the products, and getAmount reports a NaN amount as 0.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Transaction implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Codes for mType; the private constructor keeps this holder from being instantiated.
	 */
	public static final class Type {
		private Type() {
		}

		public static final String ORDER = "order";
		public static final String PAYMENT = "payment";
		public static final String BONUS = "bonus";
	}

	private String mId;
	private String mShopId;
	private String mShopName;
	private String mShopReceipt;
	private String mShopReference;
	private String mType;
	private String mAccountType;
	private String mAccountNumber;
	private String mMerchantName;
	private String mStatus;
	private String mCurrency;
	private double mAmount;
	private long mTimeStamp;
	private List<TransactionMessage> mMessagesList;
	private ArrayList<BoughtProduct> mProductsList;
	private HashMap<String, Field<?>> mAccountExtra;

	public void setType(String type) {
		this.mType = type;
	}

	public String getType() {
		return mType;
	}

	public boolean typeIs(String... types) {
		// With no type the answer is false; otherwise it is true on the first exact match, so
		// typeIs("order", "bonus") is true for "order" and false for "payment".
		if (mType == null)
			return false;
		for (String type : types) {
			if (mType.equals(type))
				return true;
		}
		return false;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	public boolean isStatusAccept() {
		// The literal goes first so a null status gives false instead of throwing; the three
		// checks below work the same way.
		return "accept".equals(mStatus);
	}

	public boolean isStatusError() {
		return "error".equals(mStatus);
	}

	public boolean isStatusPending() {
		return "pending".equals(mStatus);
	}

	public boolean isStatusReject() {
		return "reject".equals(mStatus);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getShopId() {
		return mShopId;
	}

	public void setShopId(String id) {
		this.mShopId = id;
	}

	public String getShopName() {
		return mShopName;
	}

	public void setShopName(String name) {
		this.mShopName = name;
	}

	public String getShopReceipt() {
		return mShopReceipt;
	}

	public void setShopReceipt(String receipt) {
		this.mShopReceipt = receipt;
	}

	public String getShopReference() {
		return mShopReference;
	}

	public void setShopReference(String reference) {
		this.mShopReference = reference;
	}

	public String getAccountType() {
		return mAccountType;
	}

	public void setAccountType(String accountType) {
		this.mAccountType = accountType;
	}

	public String getAccountNumber() {
		return mAccountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.mAccountNumber = accountNumber;
	}

	public String getMerchantName() {
		return mMerchantName;
	}

	public void setMerchantName(String merchantName) {
		this.mMerchantName = merchantName;
	}

	public double getAmount() {
		// NaN, which can arrive through setAmount, is reported as 0; every other value passes
		// through.
		return Double.isNaN(mAmount) ? 0 : mAmount;
	}

	public void setAmount(double amount) {
		this.mAmount = amount;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public void setCurrency(String currency) {
		this.mCurrency = currency;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(long timeMillis) {
		mTimeStamp = timeMillis;
	}

	public ArrayList<BoughtProduct> getProductsList() {
		return mProductsList;
	}

	public void setProductsList(ArrayList<BoughtProduct> productsList) {
		this.mProductsList = productsList;
		// Without an amount, sum up the products if they all share one currency
		if (Double.isNaN(mAmount) && productsList.size() > 0) {
			double am = 0;
			String cur = productsList.get(0).getCurrency();
			// If the first product has no currency, nothing is summed.
			if (cur != null) {
				for (BoughtProduct p : productsList) {
					if (cur.equals(p.getCurrency())) {
						am += p.getAmount() * p.getCount();
					} else {
						// A product in another currency, or with none, cancels the sum: the amount
						// stays NaN, which getAmount reads as 0, and the currency is left
						// unchanged.
						cur = null;
						break;
					}
				}
				if (cur != null) {
					mAmount = am;
					mCurrency = cur;
				}
			}
		}
	}

	public int getProductsCount() {
		return mProductsList == null ? 0 : mProductsList.size();
	}

	public BoughtProduct getProduct(int index) {
		// Returns null when no list is set or the index is at or past the end.
		if (mProductsList != null && mProductsList.size() > index) {
			return mProductsList.get(index);
		}
		return null;
	}

	public void setMessagesList(List<TransactionMessage> messages) {
		mMessagesList = messages;
	}

	public List<TransactionMessage> getMessagesList() {
		return mMessagesList;
	}

	/**
	 * One message attached to a transaction; its fields are final and set only by the constructor.
	 */
	public static class TransactionMessage implements Serializable {
		public final long timeStamp;
		public final String text;
        public final String from;

		public TransactionMessage(String from, String text, long timeStamp) {
			this.from = from;
			this.text = text;
			this.timeStamp = timeStamp;
		}

		public boolean isEmpty() {
			// Counts as empty when either the text or the sender is null or an empty string.
			return text == null || text.isEmpty() || from == null || from.isEmpty();
		}
	}

	public HashMap<String, Field<?>> getAccountExtra() {
		return mAccountExtra;
	}

	public void setAccountExtra(HashMap<String, Field<?>> accountExtra) {
		this.mAccountExtra = accountExtra;
	}
}
