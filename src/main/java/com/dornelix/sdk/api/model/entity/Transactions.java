/*
 * Wraps a list of transactions with a timestamp and the offset between that time and the device
 * clock. The one-argument constructor computes the offset as the given time minus device time, and
 * currentTimeMillis adds it back to a device time. Example: a timestamp of 10,500 taken when the
 * device reads 10,000 gives an offset of 500, so a device time of 20,000 maps to 20,500.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Transactions implements Serializable{
	private static final long serialVersionUID = 5632385478584609933L;
	private final long mTimeStamp;
	private final long mTimeDifference;
	private ArrayList<Transaction> mTransactionsList;
	
	public Transactions(){
		// Using device time as the timestamp makes the offset close to 0.
		this(System.currentTimeMillis());
	}

	/**
	 * @param timeMillis - time in milliseconds
	 */
	public Transactions(long timeMillis){
		this(timeMillis, timeMillis - System.currentTimeMillis());
	}
	
	/**
	 * @param timeMillis - time in milliseconds
	 * @param timeDifferenceMillis - difference added to device time in milliseconds
	 */
	public Transactions(long timeMillis, long timeDifferenceMillis){
		mTimeStamp = timeMillis;
		mTimeDifference = timeDifferenceMillis;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public long currentTimeMillis() {
		return currentTimeMillis(System.currentTimeMillis());
	}

	public long currentTimeMillis(long deviceTimeMillis) {
		return mTimeDifference + deviceTimeMillis;
	}

	public long getTimeDifference() {
		return mTimeDifference;
	}

	public ArrayList<Transaction> getTransactionsList() {
		return mTransactionsList;
	}

	public void setTransactionsList(ArrayList<Transaction> transactionsList) {
		this.mTransactionsList = transactionsList;
	}

	public void merge(Transactions newTransactions) {
		// Appends the other object's transactions to this list; this list must already be set, and
		// the other object's timestamp and offset are ignored.
		mTransactionsList.addAll(newTransactions.getTransactionsList());
	}

}
