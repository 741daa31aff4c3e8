package com.dornelix.mepay.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import com.dornelix.mepay.ui.activity.lco.CommonActivityLifeCycleObserver;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.activities.SingleFragmentActivity;
import com.dornelix.sdk.app.ui.fragments.LoginFragment;
import com.dornelix.sdk.app.utils.NfcUriRecord;
import com.dornelix.sdk.app.utils.uri.UriHandler;

/**
 * MePay's launcher: the initialization screen (id 536870913, LoginFragment with the splash and no
 * action bar) that loads the server data, logs in and opens the main screen. A link that starts
 * it (a VIEW intent, or an NFC tag's URI record) goes to LoginFragment as
 * {@link LoginFragment#COMMAND_URI}, which hands it to this activity as its UriHandler: the shop
 * of the link opens as from MePay's other screens.
 */
public class LauncherActivity extends SingleFragmentActivity implements UriHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Uri link = getLink(getIntent());
        getIntent().putExtras(AppController.getIntent(536870913));
        if (link != null) {
            getIntent().putExtra(LoginFragment.EXTRA_ACTION_COMMAND, LoginFragment.COMMAND_URI)
                    .putExtra(LoginFragment.EXTRA_COMMAND_PAYLOAD, link);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean handle(String url) {
        return handle(Uri.parse(url));
    }

    @Override
    public boolean handle(Uri uri) {
        return new CommonActivityLifeCycleObserver().getUriHandler(this).handle(uri);
    }

    /**
     * The link is handled: when no shop opened in its place, the app goes on to the main screen as
     * it does without a link.
     */
    @Override
    public void onUriHandled() {
        if (!isFinishing()) {
            startMainActivity(this);
            finish();
        }
    }

    /**
     * @return the link of a VIEW intent or the first URI record of an NFC tag, else null
     */
    private static Uri getLink(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            return intent.getData();
        }
        Parcelable[] messages = NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())
                ? intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES) : null;
        for (int i = 0; messages != null && i < messages.length; i++) {
            for (NdefRecord record : ((NdefMessage) messages[i]).getRecords()) {
                NfcUriRecord uriRecord = NfcUriRecord.parse(record);
                if (uriRecord != null) {
                    return uriRecord.getUri();
                }
            }
        }
        return null;
    }
}
