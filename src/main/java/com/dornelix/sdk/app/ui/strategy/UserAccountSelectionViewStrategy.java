/*
 * Picks the account to pay with for a shop, amount and currency. selectAccount filters the
 * preferred accounts: if exactly one remains it is reported at once, otherwise a choice dialog
 * opens. The answer comes from the dialog click or from an activity result and goes to a Delegate,
 * which is the parent observer or else the controller. The set of disallowed account types
 * survives recreation through saveState and restoreState.
 */
package com.dornelix.sdk.app.ui.strategy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.app.ui.dialogs.AccountChooseDialog;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.utils.AppPreferences;
import com.dornelix.sdk.app.utils.RequestCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserAccountSelectionViewStrategy extends BaseViewLifeCycleObserver {

    private static final String DLG_TAG_CHOOSE_ACCOUNT = "OrderSetViewStrategy.DLG_TAG_CHOOSE_ACCOUNT";
    private static final String SAVED_DISALLOWED_ACCOUNTS = "OrderSetViewStrategy.SAVED_DISALLOWED_ACCOUNTS";

    private AppPreferences mPreferences;
    /**
     * Account types excluded by filter and also passed to the dialog. The same set instance is
     * always kept, and getDisallowedAccounts returns it directly, so changes made by callers
     * affect later filtering.
     */
    private HashSet<String> mDisallowedAccounts = new HashSet<>();


    public UserAccountSelectionViewStrategy() {
    }

    public UserAccountSelectionViewStrategy(String tag) {
        super(tag);
    }


    /**
     * Zero matches and several matches both open the dialog. For example, two preferred accounts
     * where one has a disallowed type leave one account, which is reported without a dialog.
     */
    public void selectAccount(Shop shop, double amount, String currency) {
        List<UserAccount> accounts = filter(getPreferences().getPreferredAccounts(),
                shop, amount, currency);
        if (accounts.size() == 1) {
            onAccountSelected(accounts.get(0));
        } else {
            showDialog(134217731,
                    DLG_TAG_CHOOSE_ACCOUNT, shop, amount, currency, mDisallowedAccounts);
        }
    }


    /**
     * An OK result carries the account in the Extra_USER_ACCOUNT extra; any other result counts as
     * a cancel.
     */
    @Override
    public void onActivityResult(@NonNull ViewController controller, int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.ORDER_SET_FE_ADD_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                onAccountSelected((UserAccount) data.getSerializableExtra("Extra_USER_ACCOUNT"));
            } else {
                onAccountSelectionCancel();
            }
        } else {
            super.onActivityResult(controller, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onClickDialog(@NonNull ViewController controller, @NonNull BaseDialogFragment dialog, int which) {
        // Handled only while attached; otherwise even this dialog's clicks go to the base class.
        // Any button other than positive cancels.
        if (isAttached() && DLG_TAG_CHOOSE_ACCOUNT.equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onAccountSelected(((AccountChooseDialog) dialog).getSelectedAccount());
            } else {
                onAccountSelectionCancel();
            }
            return true;
        } else {
            return super.onClickDialog(controller, dialog, which);
        }
    }

    @Override
    public void saveState(@NonNull ViewController controller, @NonNull Bundle outState) {
        super.saveState(controller, outState);
        // Saved as an array because that is how the bundle stores it; restoreState replaces the
        // set only when the array is present.
        outState.putStringArray(SAVED_DISALLOWED_ACCOUNTS, mDisallowedAccounts.toArray(new String[mDisallowedAccounts.size()]));
    }

    @Override
    public void restoreState(@NonNull ViewController controller, @NonNull Bundle savedInstanceState) {
        super.restoreState(controller, savedInstanceState);
        String[] array = savedInstanceState.getStringArray(SAVED_DISALLOWED_ACCOUNTS);
        if (array != null) {
            mDisallowedAccounts.clear();
            mDisallowedAccounts.addAll(Arrays.asList(array));
        }
    }


    public Set<String> getDisallowedAccounts() {
        return mDisallowedAccounts;
    }

    /**
     * Copies the given types into the existing set; passing null makes addAll throw.
     */
    public void setDisallowedAccounts(Set<String> accounts) {
        mDisallowedAccounts.clear();
        mDisallowedAccounts.addAll(accounts);
    }


    /**
     * If no delegate is found, the selection or cancel is silently dropped.
     */
    protected void onAccountSelected(UserAccount account) {
        Delegate delegate = getDelegate();
        if (delegate != null)
            delegate.onAccountSelect(this, account);
    }

    protected void onAccountSelectionCancel() {
        Delegate delegate = getDelegate();
        if (delegate != null)
            delegate.onAccountSelectionCancel(this);
    }

    /**
     * Without a shop, the API's main shop is used. If there is still no shop or merchant, the list
     * is returned unfiltered, disallowed types included. Otherwise an account must have an allowed
     * type that the merchant supports. MERCHANTINVOICE accounts must also have a number equal to
     * the merchant id, and all other accounts must be non-dummy with enough left for the amount.
     */
    private List<UserAccount> filter(List<UserAccount> accounts, Shop shop, double amount, String currency) {
        if (shop == null && HonkioApi.getMainShopInfo() != null) {
            shop = HonkioApi.getMainShopInfo().getShop();
        }
        if (shop == null || shop.getMerchant() == null) {
            return accounts;
        } else {
            List<UserAccount> result = new ArrayList<>();
            for (UserAccount account : accounts) {
                //Ignore disallowed types
                if (mDisallowedAccounts.contains(account.getType())) {
                    continue;
                }

                if (shop.getMerchant().isAccountSupported(account.getType())) {
                    if (account.typeIs("MERCHANTINVOICE")) {
                        if (shop.getMerchant().getId().equals(account.getNumber())) {
                            result.add(account);
                        }
                    } else if (!account.isDummy() &&
                            account.enoughLeft(amount)) {
                        result.add(account);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Created on first use from the observer's context, then reused.
     */
    private AppPreferences getPreferences() {
        if (mPreferences == null) {
            mPreferences = new AppPreferences(getContext());
        }
        return mPreferences;
    }

    /**
     * Looks first at the parent observer linked by tag, then at the controller; returns null when
     * neither implements Delegate.
     */
    private Delegate getDelegate() {
        ViewLifeCycleObserver parent = getParentLifeCycleObserver();
        Delegate delegate = null;
        if (parent instanceof Delegate) {
            delegate = (Delegate) parent;
        } else {
            ViewController controller = getController();
            if (controller instanceof Delegate) {
                delegate = (Delegate) controller;
            }
        }
        return delegate;
    }

    public interface Delegate{
        void onAccountSelect(UserAccountSelectionViewStrategy strategy, UserAccount account);
        void onAccountSelectionCancel(UserAccountSelectionViewStrategy strategy);
    }

}
