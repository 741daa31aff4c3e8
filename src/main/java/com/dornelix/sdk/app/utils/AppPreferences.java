package com.dornelix.sdk.app.utils;

import android.content.Context;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.entity.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's choices that screens apply.
 */
public class AppPreferences {

    public AppPreferences(Context context) {
    }

    /**
     * @return the accounts offered for a payment: the active user's accounts, empty without a
     * user.
     */
    public List<UserAccount> getPreferredAccounts() {
        List<UserAccount> accounts = new ArrayList<>();
        User user = HonkioApi.getActiveUser();
        if (user != null) {
            accounts.addAll(user.getAccountsList());
        }
        return accounts;
    }
}
