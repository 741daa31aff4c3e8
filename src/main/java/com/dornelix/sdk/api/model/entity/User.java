package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The logged-in user: profile, payment accounts, registered devices and the terms-of-use version
 * accepted in each app.
 */
public class User implements Serializable, Device.DevicesHolder {
    private static final long serialVersionUID = 1L;

    private String mLogin;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private boolean isActive;
    private ArrayList<UserAccount> mAccounts = new ArrayList<>();
    private LinkedHashMap<String, Device> mDevices = new LinkedHashMap<>();
    /** Accepted terms-of-use version by app id. */
    private HashMap<String, Integer> mTouVersions = new HashMap<>();

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * @return the accounts in server order; the list itself, so changes to it change this user
     */
    public List<UserAccount> getAccountsList() {
        return mAccounts;
    }

    public void setAccountsList(List<UserAccount> accounts) {
        mAccounts = accounts != null ? new ArrayList<>(accounts) : new ArrayList<UserAccount>();
    }

    /**
     * @return the first account with this type and number, or null
     */
    public UserAccount getAccount(String type, String number) {
        for (UserAccount account : mAccounts) {
            if (type != null && type.equals(account.getType())
                    && number != null && number.equals(account.getNumber())) {
                return account;
            }
        }
        return null;
    }

    @Override
    public void addDevice(Device device) {
        mDevices.put(device.getId(), device);
    }

    @Override
    public Device getDevice(String id) {
        return mDevices.get(id);
    }

    @Override
    public Set<String> getDeviceIds() {
        return mDevices.keySet();
    }

    public void setTouVersion(String appId, int version) {
        mTouVersions.put(appId, version);
    }

    /**
     * @return true if the terms-of-use version the user accepted in this app is older than the
     *         server's; none accepted counts as version 0
     */
    public boolean isTouVersionObsolete(String appId, int serverTouVersion) {
        Integer accepted = mTouVersions.get(appId);
        return (accepted != null ? accepted : 0) < serverTouVersion;
    }
}
