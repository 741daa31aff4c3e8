package com.dornelix.sdk.api.model.process;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

/**
 * A lifecycle of CREATED, then STARTED, then PENDING, FINISHED or ABORTED. Status reads and writes
 * are synchronized on the instance.
 */
public class BaseProcessModel {

	public enum Status {
		/** The process model is just created. */
		CREATED,
		/** The process model is started. */
		STARTED,
		/** The process model received the response to PENDING. */
		PENDING,
		/** The process model finished it job. */
		FINISHED,
		/** The process model aborted the process. */
		ABORTED
	}

    private final static String SAVED_CLASS = "BaseProcessModel.SAVED_CLASS";

    private final static String SAVED_STATUS = "BaseProcessModel.SAVED_STATUS";

    private Status mStatus = Status.CREATED;

    /**
     * Returns the progress status of the object.
     *
     * @return A object progress status.
     */
    public synchronized Status getStatus() {
        return mStatus;
    }

    /**
     * Sets a new status.
     *
     * @param status A new status.
     */
    protected synchronized void setStatus(Status status) {
        mStatus = status;
    }

    /**
     * Aborts the process. Use {@link #reset()} to be able to start.
     *
     * @return Always <b>true</b>.
     */
    public synchronized boolean abort() {
        // This marks any status as ABORTED, even FINISHED. Only reset() makes the object startable
        // again.
        mStatus = Status.ABORTED;
        return true;
    }

    /**
     * Resets the object status to CREATED. It means that this object can be started after reset.
     */
    public synchronized void reset() {
        mStatus = Status.CREATED;
    }

    /**
     * Returns <b>true</b> if the process is aborted.
     */
    public synchronized boolean isAborted() {
        return mStatus == Status.ABORTED;
    }

    /**
     * Returns <b>true</b> if the process is done with no errors.
     */
    public synchronized boolean isCompleted() {
        return mStatus == Status.FINISHED;
    }

    /**
     * Starts the process. Only an object in the CREATED status can be started.
     */
    public synchronized void start() {
        // Only CREATED may start. An aborted object, or one in any other status, throws. reset()
        // returns the object to CREATED.
        if (isAborted()) {
            throw new IllegalStateException(getClass().getSimpleName() + " is started. Use a new object.");
        }
        if (getStatus() != Status.CREATED) {
            throw new IllegalStateException(getClass().getSimpleName() + " is started. Use a new object.");
        }
        setStatus(Status.STARTED);
    }

    /**
     * Saves the class and the status of this object.
     *
     * @return Bundle with the savedInstanceState.
     */
    public Bundle saveInstanceState() {
        Bundle savedInstanceState = new Bundle();
        // The concrete class is stored so that restoreFromSavedState can build the same subclass.
        savedInstanceState.putSerializable(SAVED_CLASS, this.getClass());
        savedInstanceState.putSerializable(SAVED_STATUS, mStatus);
        return savedInstanceState;
    }

    public void restoreInstanceState(Context context, Bundle savedInstanceState) {
        // The bundle must be non-null. If SAVED_STATUS is missing, the status becomes null.
        mStatus = (Status) savedInstanceState.getSerializable(SAVED_STATUS);
    }

    /**
     * Rebuilds a model through the public no-arg constructor of the saved class, then calls
     * restoreInstanceState. It returns null when the class key is missing, the class cannot be
     * instantiated, or the class is not a BaseProcessModel. Exceptions thrown inside the
     * constructor propagate.
     */
    public static BaseProcessModel restoreFromSavedState(Context context, Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(SAVED_CLASS)) {
            Serializable objClass = savedInstanceState.getSerializable(SAVED_CLASS);
            if (objClass instanceof Class<?>) {
                Object obj = null;
                try {
                    obj = ((Class<?>) objClass).newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (obj != null && obj instanceof BaseProcessModel) {
                    ((BaseProcessModel) obj).restoreInstanceState(context, savedInstanceState);
                    return (BaseProcessModel) obj;
                }
            }
        }
        return null;
    }
}
