/*
 * Checks the settings accounts list against the account records the test server holds for Anna,
 * both on screen and on the server after a change. The first test reads the two rows, then deletes
 * the second with a long click and the delete dialog. The second test adds a card through the web
 * page of the add screen and returns to the list. Both tests read server records through anna(),
 * row text through text() and row logos through logo().
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.BaseActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAccountsListFragmentTest extends SettingsTestSupport {

    @Test
    public void showsTheUsersAccountsAndDeletesOne() throws Exception {
        openSettings();
        RecyclerView list = open(R.id.hk_btnAccounts, SettingsAccountsListFragment.class).getListView();
        host.runUntil(() -> list.getChildCount() == 2);
        assertEquals("Credit card", text(list.getChildAt(0), R.id.hk_txtName));
        // The row's description must match the description field of the first stored account.
        assertEquals(anna().getJSONArray("accounts").getJSONObject(0).getString("description"),
                text(list.getChildAt(0), R.id.hk_txtDescription));
        assertEquals(R.drawable.hk_ic_card_visa, logo(list, 0));
        assertEquals("Bonus", text(list.getChildAt(1), R.id.hk_txtName));
        assertEquals(R.drawable.hk_ic_account_bonus, logo(list, 1));

        // A long click on the Bonus row opens the delete confirmation. The step after it lets the
        // dialog appear before it is looked up by its tag.
        list.getChildAt(1).performLongClick();
        host.step();
        host.clickDialog("SettingsAccountsListFragment.DLG_TAG_DELETE", DialogInterface.BUTTON_POSITIVE);
        host.runUntil(() -> list.getChildCount() == 1);
        assertEquals("Credit card", text(list.getChildAt(0), R.id.hk_txtName));
        JSONArray accounts = anna().getJSONArray("accounts");
        // After the positive button, only the credit card record remains on the server.
        assertEquals(1, accounts.length());
        assertEquals("CREDITCARD", accounts.getJSONObject(0).getString("type"));
    }

    @Test
    public void addingACardWalksTheVerificationPageToANewCardAccount() throws Exception {
        openSettings();
        open(R.id.hk_btnAccounts, SettingsAccountsListFragment.class);
        WebView page = (WebView) open(R.id.hk_btnAdd, SettingsAccountAddCreditCardFragment.class).getView()
                .findViewById(R.id.hk_webView);
        host.runUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        // The test calls the page client's onPageFinished itself for the address the WebView
        // loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The user sends the page's form; the browser loads the answer.
        String confirm = url + "/confirm?number=5500000000000004";
        // Requests the confirm address directly in place of the form post. Only the request
        // matters, so the stream is closed without being read.
        InputStream answer = new URL(confirm).openStream();
        answer.close();
        // The confirm address is also reported as finished, and the test then waits for the finish
        // dialog.
        shadowOf(page).getWebViewClient().onPageFinished(page, confirm);
        host.runUntil(() -> host.dialog(BaseActivity.DLG_TAG_FINISH) != null);
        host.clickDialog(BaseActivity.DLG_TAG_FINISH, DialogInterface.BUTTON_POSITIVE);

        RecyclerView list = host.fragment(SettingsAccountsListFragment.class).getListView();
        host.runUntil(() -> list.getChildCount() == 3);
        // The new third row masks the number. 5500000000000004 keeps its first six digits 550000,
        // shows six asterisks, and keeps its last four digits 0004.
        assertEquals("550000******0004", text(list.getChildAt(2), R.id.hk_txtDescription));
        assertEquals(R.drawable.hk_ic_card_master, logo(list, 2));
        // The server's new account record keeps only the last four digits.
        assertEquals("0004", anna().getJSONArray("accounts").getJSONObject(2).getString("number"));
    }

    /**
     * Returns the resource id that the row's logo drawable was created from, read through the
     * Robolectric shadow.
     */
    private static int logo(RecyclerView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.hk_imgLogo)).getDrawable()).getCreatedFromResId();
    }
}
