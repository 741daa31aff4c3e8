/*
 * Filters the stored preferred accounts into mAccounts when the dialog is built, shows them in a
 * single-choice AlertDialog whose row clicks only update mSelected, and saves that index so a
 * recreated dialog preselects it again. The OK and Cancel buttons go through the inherited
 * listener to the host, which then calls getSelectedAccount(). The list and the index are shared
 * state: the list is rebuilt on every onCreateDialog and the saved index is applied to it, so the
 * index is range-checked when read.
 */
package com.dornelix.sdk.app.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.utils.AppPreferences;
import com.dornelix.sdk.app.utils.UserAccountFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Offers the user's accounts that can pay {@link #ARG_AMOUNT} to the shop of {@link #ARG_SHOP}: not of a
 * type in {@link #ARG_DISALLOWED_ACCOUNTS}, supported by the shop's merchant and with enough left.
 * The first one is preselected; read the choice with {@link #getSelectedAccount()} when the
 * positive button is clicked.
 */
public class AccountChooseDialog extends BaseDialogFragment {

    public static final String ARG_SHOP = "AccountChooseDialog.ARG_SHOP";
    public static final String ARG_AMOUNT = "AccountChooseDialog.ARG_AMOUNT";
    public static final String ARG_CURRENCY = "AccountChooseDialog.ARG_CURRENCY";
    public static final String ARG_DISALLOWED_ACCOUNTS = "AccountChooseDialog.ARG_DISALLOWED_ACCOUNTS";

    /**
     * Bundle key for mSelected; it stores only the position, not the account, so the restored
     * position refers to the rebuilt list.
     */
    private static final String SAVED_SELECTED = "AccountChooseDialog.SAVED_SELECTED";

    /**
     * Backing list of the adapter and the source for getSelectedAccount(); cleared first so a
     * second onCreateDialog doesn't append duplicates.
     */
    private final List<UserAccount> mAccounts = new ArrayList<>();
    private int mSelected;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, shop and disallowed are null and getDouble returns 0.0, so only the
        // enoughLeft(0.0) test can drop an account.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Shop shop = (Shop) args.getSerializable(ARG_SHOP);
        Set<?> disallowed = (Set<?>) args.getSerializable(ARG_DISALLOWED_ACCOUNTS);
        mAccounts.clear();
        for (UserAccount account : new AppPreferences(getContext()).getPreferredAccounts()) {
            // A null disallowed set, a null shop or a shop without a merchant skips that test; an
            // account is kept only when every remaining test passes.
            if ((disallowed == null || !disallowed.contains(account.getType()))
                    && (shop == null || shop.getMerchant() == null || shop.getMerchant().isAccountSupported(account.getType()))
                    && account.enoughLeft(args.getDouble(ARG_AMOUNT))) {
                mAccounts.add(account);
            }
        }
        // Without saved state the first row is preselected. A restored index is not checked
        // against the new list size here; getSelectedAccount() handles an index that is out of
        // range.
        mSelected = savedInstanceState != null ? savedInstanceState.getInt(SAVED_SELECTED) : 0;

        // The stock single-choice row is a TextView, which is why the cast in getView holds; the
        // text set there replaces the default toString() label.
        ArrayAdapter<UserAccount> adapter = new ArrayAdapter<UserAccount>(getContext(),
                android.R.layout.select_dialog_singlechoice, mAccounts) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                UserAccount account = getItem(position);
                // The name and the description share one row on two lines, with the account logo
                // drawn to the left.
                view.setText(UserAccountFormatter.getAccountName(getContext(), account) + "\n"
                        + UserAccountFormatter.getAccountDesc(getContext(), account));
                view.setCompoundDrawablesWithIntrinsicBounds(UserAccountFormatter.getAccountLogo(getContext(), account), 0, 0, 0);
                return view;
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_choose_account_title)
                .setSingleChoiceItems(adapter, mSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelected = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a rotation keeps the user's choice instead of falling back to row 0.
        outState.putInt(SAVED_SELECTED, mSelected);
    }

    /**
     * @return the chosen account, null when none can pay
     */
    public UserAccount getSelectedAccount() {
        // Guards both ends: with no accounts the size is 0 and the default index 0 fails 0 < 0,
        // giving null; a restored index 2 against a rebuilt list of 2 also gives null.
        return mSelected >= 0 && mSelected < mAccounts.size() ? mAccounts.get(mSelected) : null;
    }
}
