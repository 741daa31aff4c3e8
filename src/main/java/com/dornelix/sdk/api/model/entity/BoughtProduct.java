package com.dornelix.sdk.api.model.entity;

public class BoughtProduct extends Product {

    /**
     * Changing this breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 2L;

    private int mCount;
    private long mValidFrom;
    private long mValidTo;
    private String mSignature;
    private boolean isValid;
    private String mTransactionId;

    public BoughtProduct() {

    }

    /**
     * Copies the fields declared here after super(product) has run.
     */
    public BoughtProduct(BoughtProduct product) {
        super(product);

        this.mCount = product.mCount;
        this.mValidFrom = product.mValidFrom;
        this.mValidTo = product.mValidTo;
        this.mSignature = product.mSignature;
        this.isValid = product.isValid;
        this.mTransactionId = product.mTransactionId;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    /**
     * Returns DateTime of start param of product ticket
     */
    public long getValidFrom() {
        return mValidFrom;
    }

    /**
     * Accepts DateTime of start param of product ticket
     */
    public void setValidFrom(long dateTime) {
        this.mValidFrom = dateTime;
    }

    /**
     * Returns DateTime of end param of product ticket
     */
    public long getValidTo() {
        return mValidTo;
    }

    /**
     * Accepts DateTime of end param of product ticket
     */
    public void setValidTo(long dateTime) {
        this.mValidTo = dateTime;
    }

    /**
     * Returns time left from the given time until the end of validity
     */
    public long getValidLeft(long currentTime) {
        // Goes negative once currentTime passes the end. For example, validTo 1000 and currentTime
        // 1200 give -200.
        return getValidTo() - currentTime;
    }

    /**
     * Returns true if both validity start and end are set
     */
    @Override
    public boolean isHasTimeValidity() {
        // A value of 0 or less on either side means the time limit is unset.
        return mValidFrom > 0 && mValidTo > 0;
    }

    /**
     * Returns Transaction signature
     */
    public String getSignature() {
        return mSignature;
    }

    /**
     * Accepts Transaction signature
     */
    public void setSignature(String signature) {
        this.mSignature = signature;
    }

    /**
     * Returns Bought Product validity
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * Needs both the flag and positive time left. At currentTime equal to validTo it is already
     * false. mValidFrom is ignored here.
     */
    public boolean isValid(long currentTime) {
        return isValid && (getValidLeft(currentTime) > 0);
    }

    /**
     * Accepts Bought Product validity
     */
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * Returns Transaction Id
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Accepts Transaction Id
     */
    public void setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
    }

}
