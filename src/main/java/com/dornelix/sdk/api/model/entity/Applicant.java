/*
 * Serializable holder for one application: application id, user id, time proposal, order id and
 * role, with plain getters and setters that check nothing.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * Class for information about applicants.
 */
public class Applicant implements Serializable {

    private String mApplicationId;
    private String mWorkerId;
    private String mTimeProposal;
    private String mOrderId;
    private UserRole mRole;

    public String getApplicationId() {
        return mApplicationId;
    }

    public void setApplicationId(String applicationId) {
        this.mApplicationId = applicationId;
    }

    /**
     * The user id is kept in mWorkerId; getUserId and setUserId read and write that same field.
     */
    public String getUserId() {
        return mWorkerId;
    }

    public void setUserId(String workerId) {
        this.mWorkerId = workerId;
    }

    public String getTimeProposal() {
        return mTimeProposal;
    }

    public void setTimeProposal(String timeProposal) {
        this.mTimeProposal = timeProposal;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public UserRole getRole() {
        return mRole;
    }

    public void setRole(UserRole role) {
        this.mRole = role;
    }

}
