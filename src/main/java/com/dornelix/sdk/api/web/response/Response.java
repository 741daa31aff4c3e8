package com.dornelix.sdk.api.web.response;

import android.text.TextUtils;

import com.dornelix.sdk.api.web.error.RpError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Response of a service call. */
public final class Response<T> extends NoSerializableResponse<T> implements Serializable {

    /** Default serial version UID */
    private static final long serialVersionUID = 1L;

    /** Status field string value */
    private String mStatus;

    /** Id string */
    private String mId;

    /** Description or error message string */
    private String mDescription;

    /** One time password string */
    private String mOtp;

    /** Offline field indicator flag */
    private boolean isOffline = false;

    /** Url string */
    private String mUrl;

    /** Shop ID */
    private String mShopId;

    private String mShopReference;

    /**
     * The response a message can give in status field.
     */
    public static final class Status {
        /** The "error" status string value */
        public static final String ERROR = "error";
        /** The "accept" status string value */
        public static final String ACCEPT = "accept";
        /** The "reject" status string value */
        public static final String REJECT = "reject";
        /** The "pending" status string value */
        public static final String PENDING = "pending";

        private Status() {
            // private as constants
        }
    }

    /**
     * The response a message can give in pending field.
     */
    public static final class Pending {
        /** The "sms verification" pending string value */
        public static final String SMS_VERIFY = "smsverify";
        /** The "email verification" pending string value */
        public static final String EMAIL_VERIFY = "emailverify";
        /**
         * The "credit card verification" pending string value
         */
        public static final String CREDITCARD_VERIFY = "creditcardverify";
        /** The "manual verification" pending string value */
        public static final String MANUAL_VERIFY = "manualverify";
        /** The "operator verification" pending string value */
        public static final String OPERATOR_VERIFY = "operatorverify";

        private Pending() {
            // private as constants
        }
    }

    /** List of pending field */
    private List<String> mPendingsList;
    /**
     * Error set through Editor.setError; null when the call carried none.
     */
    private RpError mError;
    /**
     * Lazy cache for getAnyError. Editor.setError clears it, and the copy constructor does not
     * carry it over.
     */
    private RpError mAnyError;
    private T mResult;
    private String mCommand;

    /**
     * All other fields start unset, so every isStatus check returns false until a status is set.
     */
    public Response(T result) {
        mResult = result;
    }

    /**
     * Copies the metadata of another response under a new result. The request message is not
     * copied. mAnyError is not copied either and is rebuilt from the copied mError on demand.
     */
    public Response(Response<?> original, T result) {
        this(result);
        mStatus = original.getStatus();
        mId = original.getId();
        mDescription = original.getDescription();
        mOtp = original.getOtp();
        mShopId = original.getShopId();
        mUrl = original.getUrl();
        isOffline = original.isOffline();
        mShopReference = original.mShopReference;
        mError = original.mError;
        mCommand = original.mCommand;
        if (original.getPendings() != null) {
            // The pendings list is copied, so later changes to the original's list do not show
            // here.
            mPendingsList = new ArrayList<String>(original.getPendings());
        }
    }

    /**
     * @return the object built
     */
    public T getResult() {
        return mResult;
    }

    /**
     * @return the response status code
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * @return <code>true</code> if request message was in 'accept' status
     *         according to the Rp web API specification
     */
    public boolean isStatusAccept() {
        return Status.ACCEPT.equals(mStatus);
    }

    /**
     * @return <code>true</code> if request message was in 'error' status
     *         according to the Rp web API specification
     */
    public boolean isStatusError() {
        return Status.ERROR.equals(mStatus);
    }

    /**
     * @return <code>true</code> if request message was in 'pending' status
     *         according to the Rp web API specification
     */
    public boolean isStatusPending() {
        return Status.PENDING.equals(mStatus);
    }

    /**
     * @return <code>true</code> if request message was in 'reject' status
     *         according to the Rp web API specification
     */
    public boolean isStatusReject() {
        return Status.REJECT.equals(mStatus);
    }

    /**
     * @return the id string
     */
    public String getId() {
        return mId;
    }

    /**
     * @return the description string or error message
     */
    public String getDescription() {
        return mDescription;
    }


    /**
     * @return the OTP string
     */
    public String getOtp() {
        return mOtp;
    }

    /**
     * @return <code>true</code> if offline field has been set
     */
    public boolean isOffline() {
        return isOffline;
    }

    /**
     * @return the url string
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @param pending type of pending field defined with <code>Pending<code> as
     *            follows</br>
     *            <li><code>Pending.SMS_VERIFY</code></li></br>
     *            <li><code>Pending.EMAIL_VERIFY</code></li></br>
     *            <li><code>Pending.CREDITCARD_VERIFY</code></li></br>
     *            <li><code>Pending.MANUAL_VERIFY</code></li></br>
     *            <li><code>Pending.OPERATOR_VERIFY</code></li></br>
     * @return true if corresponding pending field exist
     */
    public boolean hasPending(String pending) {
        // Returns false when no pendings were set or when pending is null.
        return mPendingsList == null || pending == null ? false : mPendingsList.contains(pending);
    }

    /**
     * Returns the stored list itself, or null; Editor.setPendings stores the caller's list
     * uncopied.
     */
    public List<String> getPendings() {
        return mPendingsList;
    }

    /**
     * @return the shop ID
     */
    public String getShopId() {
        return mShopId;
    }

    public String getShopReference() {
        return mShopReference;
    }

    /**
     * @return service call error or null
     */
    public RpError getError() {
        return mError;
    }

    /**
     * @return service call error or simulated error representing server-sent
     *         message
     */
    public RpError getAnyError() {
        // Computed once and cached until Editor.setError resets it.
        if (mAnyError == null) {
            if (mError != null) {
                mAnyError = mError;
            } else {
                // With no real error, an error is built from -1 and subItemFromCode(-1000) plus
                // the request message. That message is null if none was set or after
                // deserialization.
                mAnyError = new RpError(-1, RpError.subItemFromCode(-1000), getMessage());
            }
        }
        return mAnyError;
    }

    public String getCommand() {
        return mCommand;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }

        @SuppressWarnings("rawtypes")
        Response other = (Response) object;

        // The request message and the mAnyError cache take no part in equality; the result does.
        if (!TextUtils.equals(mStatus, other.mStatus)
                || !TextUtils.equals(mId, other.mId)
                || !TextUtils.equals(mDescription, other.mDescription)
                || !TextUtils.equals(mOtp, other.mOtp)
                || !TextUtils.equals(mShopId, other.mShopId)
                || !TextUtils.equals(mUrl, other.mUrl) || !TextUtils.equals(mShopReference, other.mShopReference) || !TextUtils.equals(mCommand, other.mCommand)
                || isOffline != other.isOffline
                || (mPendingsList == null ? other.mPendingsList != null : !mPendingsList.equals(other.mPendingsList))
                || (mError == null ? other.mError != null : !mError.equals(other.mError))
                || (mResult == null ? other.mResult != null : !mResult.equals(other.mResult))
                ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The result is left out: its class may keep the identity hash code.
        return Arrays.hashCode(new Object[]{mStatus, mId, mDescription, mOtp, mShopId, mUrl, mShopReference, mCommand,
                isOffline, mPendingsList, mError});
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Response(");
        sb.append("status=").append(getStatus());
        sb.append("; id=").append(getId());
        if (mResult != null) {
            // Only the result's class name is printed, not its content.
            sb.append("; result_class=").append(mResult.getClass().getCanonicalName());
        }
        if (mDescription != null) {
            sb.append("; desc=\"").append(mDescription).append("\"");
        }
        if (mShopId != null) {
            sb.append("; shop=").append(mShopId);
        }
        // The OTP value itself is never printed, only whether one is present.
        sb.append("; ").append(mOtp != null ? "has_otp" : "no_otp");
        if (mPendingsList != null && mPendingsList.size() > 0) {
            sb.append("; pendings=").append(Arrays.toString(mPendingsList.toArray()));
        }
        sb.append("; offline=").append(isOffline ? "true" : "false");
        // The command shown comes from the request message, not from mCommand.
        if (getMessage() != null) {
            sb.append("; command=").append(getMessage().getCommand());
        } else {
            sb.append("; message=null");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Static setters that let parsers fill a Response without public setters on the class. They
     * take raw Response, so no type check applies.
     */
    public static class Editor {
        public static void setStatus(Response target, String status) {
            // Interned, so equal status strings share one instance; the isStatus checks still
            // compare with equals.
            target.mStatus = status != null ? status.intern() : null;
        }

        public static void setId(Response target, String id) {
            target.mId = id;
        }

        public static void setDescription(Response target, String description) {
            target.mDescription = description;
        }

        public static void setOtp(Response target, String otp) {
            target.mOtp = otp;
        }

        public static void setOffline(Response target, boolean offline) {
            target.isOffline = offline;
        }

        public static void setUrl(Response target, String url) {
            target.mUrl = url;
        }

        public static void setPendings(Response target, List<String> pendings) {
            // Stores the caller's list without copying it.
            target.mPendingsList = pendings;
        }

        public static void setShopId(Response target, String shopId) {
            target.mShopId = shopId;
        }


        public static void setShopReference(Response target, String shopReference) {
            target.mShopReference = shopReference;
        }

        public static void setError(Response target, RpError error) {
            target.mError = error;
            // Clears the cached value so the next getAnyError reflects this error.
            target.mAnyError = null;
        }

        public static void setCommand(Response target, String command) {
            target.mCommand = command;
        }
    }

}
