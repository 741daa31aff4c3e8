package com.dornelix.sdk.api.model.entity;

import android.text.TextUtils;

import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class Device implements Serializable {

    /**
     * Lets a holder store devices and look them up by device id.
     */
    public interface DevicesHolder {
        void addDevice(Device device);

        Device getDevice(String id);

        Set<String> getDeviceIds();
    }

    private String mId;
    private String mApp;
    private String mToken;
    private String mPlatform;
    private String mName;

    /**
     * New devices default to receiving all notifications.
     */
    public static final String DEFAULT_NOTIFY_TYPE = NotifyType.ALL;
    private String mNotifyType = DEFAULT_NOTIFY_TYPE;
    private String mManufacturer;
    private String mModel;
    private String mOsVersion;

    /**
     * Returns Device Id
     */
    public String getId() {
        return mId;
    }

    /**
     * Accepts Device Id
     */
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Returns Device application Id
     */
    public String getApp() {
        return mApp;
    }

    /**
     * Accepts Device application Id
     */
    public void setApp(String app) {
        this.mApp = app;
    }

    /**
     * Returns Device Token
     */
    public String getToken() {
        return mToken;
    }

    /**
     * Accepts Device Token
     */
    public void setToken(String token) {
        this.mToken = token;
    }

    /**
     * Returns Device Platform
     */
    public String getPlatform() {
        return mPlatform;
    }

    /**
     * Accepts Device Platform
     */
    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    /**
     * Returns Device Name
     */
    public String getName() {
        return mName;
    }

    /**
     * Accepts Device Name
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Gets the type of notifications.
     *
     * @return the notify type
     */
    public String getNotifyType() {
        return mNotifyType;
    }

    /**
     * Sets the notify type.
     */
    public void setNotifyType(String notifyType) {
        this.mNotifyType = notifyType;
    }

    /**
     * Checks if is notify type.
     *
     * @param type
     *            the type
     * @return true, if is notify type
     */
    public boolean isNotifyType(String type) {
        // A null notify type matches nothing, not even a null argument.
        return mNotifyType != null && mNotifyType.equals(type);
    }

    /**
     * Gets the manufacturer.
     *
     * @return the manufacturer
     */
    public String getManufacturer() {
        return mManufacturer;
    }

    /**
     * Sets the manufacturer.
     *
     * @param manufacturer
     *            the new manufacturer
     */
    public void setManufacturer(String manufacturer) {
        this.mManufacturer = manufacturer;
    }

    /**
     * Gets the model.
     *
     * @return the model
     */
    public String getModel() {
        return mModel;
    }

    /**
     * Sets the model.
     *
     * @param model
     *            the new model
     */
    public void setModel(String model) {
        this.mModel = model;
    }

    /**
     * Gets the os version.
     *
     * @return the os version
     */
    public String getOsVersion() {
        return mOsVersion;
    }

    /**
     * Sets the os version.
     */
    public void setOsVersion(String osVersion) {
        this.mOsVersion = osVersion;
    }

    /**
     * Returns parameters that can be used in dict_devices command.
     */
    @SuppressWarnings("serial")
    public HashMap<String, Object> toParams() {
        // Each field is passed through AbsFilter.applyIfNotNull under its request key. mPlatform
        // is sent as "type".
        HashMap<String, Object> deviceParams = new HashMap<>();
        AbsFilter.applyIfNotNull(deviceParams, "app", mApp);
        AbsFilter.applyIfNotNull(deviceParams, "token", mToken);
        AbsFilter.applyIfNotNull(deviceParams, "type", mPlatform);
        AbsFilter.applyIfNotNull(deviceParams, "name", mName);
        AbsFilter.applyIfNotNull(deviceParams, "notify", mNotifyType);
        AbsFilter.applyIfNotNull(deviceParams, "manufacturer", mManufacturer);
        AbsFilter.applyIfNotNull(deviceParams, "model", mModel);
        AbsFilter.applyIfNotNull(deviceParams, "os_version", mOsVersion);

        HashMap<String, Object> params = new HashMap<>(1);
        // The result is keyed by device id, for example {id: {app: ..., notify: "all"}}. A null
        // mId becomes a null key, which HashMap accepts.
        params.put(mId, deviceParams);

        return params;
    }

    /**
     * Equality compares id, app, token, platform, name and notify type. Manufacturer, model and OS
     * version are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        Device other = (Device) o;
        if (!TextUtils.equals(mId, other.mId))
            return false;
        if (!TextUtils.equals(mApp, other.mApp))
            return false;
        if (!TextUtils.equals(mToken, other.mToken))
            return false;
        if (!TextUtils.equals(mPlatform, other.mPlatform))
            return false;
        if (!TextUtils.equals(mName, other.mName))
            return false;
        if (!TextUtils.equals(mNotifyType, other.mNotifyType))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{mId, mApp, mToken, mPlatform, mName, mNotifyType});
    }

    /**
     * Named notify values. mNotifyType is a plain String, so setNotifyType accepts other values
     * too.
     */
    public static final class NotifyType {
        public static final String ALL = "all";
        public static final String NONE = "none";

        private NotifyType() {
        }
    }
}
