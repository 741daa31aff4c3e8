/*
 * Shows the active user's accounts in a list and lets the user add or delete them. The adapter is
 * built once the view exists, and its list is refilled on onResume, on a swipe refresh and after a
 * delete, each time with a copy of a user's account list. A long press puts the account in a
 * bundle and opens a yes/no dialog; onClickDialog reads it back and, on yes, sends the delete
 * request with a progress dialog up. The add button starts the activity that AppController returns
 * for its number.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.adapters.BaseRecyclerListAdapter;
import com.dornelix.sdk.app.ui.adapters.binder.SimpleListBinder;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.ui.dialogs.MessageDialog;
import com.dornelix.sdk.app.ui.fragments.list.BaseRecycleListFragment;
import com.dornelix.sdk.app.utils.UserAccountFormatter;

import java.util.ArrayList;

/**
 * The active user's accounts, each with its name, description and logo. The add button opens the
 * screen that adds a card; a long press on an account asks whether to delete it.
 */
public class SettingsAccountsListFragment extends BaseRecycleListFragment {

    /**
     * Tag that lets onClickDialog tell the delete question apart from other dialogs.
     */
    private static final String DLG_TAG_DELETE = "SettingsAccountsListFragment.DLG_TAG_DELETE";
    private static final String ARG_ACCOUNT = "SettingsAccountsListFragment.ARG_ACCOUNT";

    /**
     * Typed reference to the adapter, separate from the one the base class keeps through
     * setListAdapter; it stays null until onViewCreated, so showAccounts does nothing before then.
     */
    private AccountsAdapter mAdapter;

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_settings_accounts;
    }

    @Override
    protected int getDefaultListItemLayoutId(int itemViewType) {
        return R.layout.hk_list_item_account;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_accounts);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created right after the base view setup, so that setListAdapter finds the list view and
        // shows the list at once, with the empty text while it has no items.
        mAdapter = new AccountsAdapter(getContext(), getListItemLayoutId(0));
        mAdapter.setOnItemLongClickListener(new BaseRecyclerListAdapter.OnItemLongClickListener<UserAccount, AccountsAdapter.ViewHolder>() {
            @Override
            public boolean onItemLongClick(AccountsAdapter.ViewHolder itemHolder, UserAccount item) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(ARG_ACCOUNT, item);
                // The message names the account through UserAccountFormatter; returning true marks
                // the long press as handled.
                showDialog(134217729, DLG_TAG_DELETE, null, getString(R.string.settings_accounts_delete_message,
                        UserAccountFormatter.getAccountName(getContext(), item)), MessageDialog.BUTTONS_YES_NO, bundle);
                return true;
            }
        });
        setListAdapter(mAdapter);
        view.findViewById(R.id.hk_btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AppController.getIntent(541065219));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from adding a card, the active user holds the new account.
        showAccounts(HonkioApi.getActiveUser());
    }

    @Override
    protected void reloadList() {
        // A swipe re-reads the accounts from the active user without a server request, so the
        // refresh spinner is stopped straight away.
        showAccounts(HonkioApi.getActiveUser());
        setRefreshing(false);
    }

    @Override
    public boolean onClickDialog(BaseDialogFragment dialog, int which) {
        if (DLG_TAG_DELETE.equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The account is read back from the bundle the long press passed to showDialog,
                // nested in the dialog's arguments under this key.
                Bundle bundle = dialog.getArguments().getBundle("BaseDialogFragment.ARG_BUNDLE");
                deleteAccount((UserAccount) bundle.getSerializable(ARG_ACCOUNT));
            }
            // Every button on the delete dialog counts as handled here, but only the positive one
            // deletes; other tags go to the base class.
            return true;
        }
        return super.onClickDialog(dialog, which);
    }

    private void deleteAccount(UserAccount account) {
        showProgressDialog();
        HonkioApi.userDeleteAccount(account, 0, new RequestCallback<User>() {
            @Override
            public boolean onComplete(Response<User> response) {
                // A response that is not accepted is routed to onError with its error, so both
                // failure paths dismiss the progress dialog the same way.
                if (!response.isStatusAccept()) {
                    return onError(response.getAnyError());
                }
                dismissProgressDialog();
                // The result is the user after the delete, so its accounts replace the list
                // without another request.
                showAccounts(response.getResult());
                return true;
            }

            @Override
            public boolean onError(RpError error) {
                dismissProgressDialog();
                // The fragment's own onError is tried only while it is attached; if it does not
                // handle the error, a general error message is shown.
                if (isAdded() && !SettingsAccountsListFragment.this.onError(error)) {
                    showErrorMessage(null, error);
                }
                return true;
            }
        });
    }

    private void showAccounts(User user) {
        if (mAdapter != null) {
            // A new list is handed over, so the adapter's list is a separate object from the
            // user's; a null user gives an empty list.
            mAdapter.changeList(user != null ? new ArrayList<>(user.getAccountsList()) : new ArrayList<UserAccount>());
            setListShown(true);
        }
    }

    /**
     * Rows of accounts: logo (hk_imgLogo), name (hk_txtName) and description (hk_txtDescription).
     */
    private static class AccountsAdapter extends BaseRecyclerListAdapter<UserAccount, AccountsAdapter.ViewHolder> {

        AccountsAdapter(Context context, int itemLayoutId) {
            super(context, null, itemLayoutId);
            addItemBinder(new SimpleListBinder<UserAccount, ViewHolder>() {
                @Override
                public void bind(Context context, ViewHolder holder, UserAccount item) {
                    holder.imgLogo.setImageResource(UserAccountFormatter.getAccountLogo(context, item));
                    holder.txtName.setText(UserAccountFormatter.getAccountName(context, item));
                    holder.txtDescription.setText(UserAccountFormatter.getAccountDesc(context, item));
                }
            });
        }

        @Override
        protected ViewHolder newViewHolder(View itemView, int viewType) {
            return new ViewHolder(itemView);
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView imgLogo;
            final TextView txtName;
            final TextView txtDescription;

            ViewHolder(View itemView) {
                super(itemView);
                imgLogo = (ImageView) itemView.findViewById(R.id.hk_imgLogo);
                txtName = (TextView) itemView.findViewById(R.id.hk_txtName);
                txtDescription = (TextView) itemView.findViewById(R.id.hk_txtDescription);
            }
        }
    }
}
