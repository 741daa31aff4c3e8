/*
 * LauncherActivity is started with shop links after logging in: as a VIEW intent and as an NFC tag
 * with one URI record. A link that resolves to a shop opens that shop's fragment. A link to no
 * shop shows a dialog, and its positive button leads on to the scanner on the main screen.
 */
package com.dornelix.mepay.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.mepay.ui.activity.lco.CommonActivityLifeCycleObserver;
import com.dornelix.mepay.ui.fragment.ScannerFragment;
import com.dornelix.mepay.ui.fragment.ShopFragment;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.app.ui.fragments.BaseShopFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LauncherActivityTest extends AppTestSupport {

    private boolean shows(String shopId) {
        ShopFragment shop = host.fragment(ShopFragment.class);
        // The shop arrives as an Identity under ARG_SHOP. The check stays false while no
        // ShopFragment exists, so runUntil can poll it.
        return shop != null && shopId.equals(((Identity) shop.getArguments().get(BaseShopFragment.ARG_SHOP)).getId());
    }

    @Test
    public void shopLinkByIntentOrNfcOpensTheShop() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        // A qr link is resolved by its code, so QR-VEND-1 must lead to shop-vending-1. The NFC
        // link below names the shop id directly.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(server.getUrl() + "qr/QR-VEND-1"), app, LauncherActivity.class));
        host.runUntil(() -> shows("shop-vending-1"));

        NdefMessage tag = new NdefMessage(NdefRecord.createUri(server.getUrl() + "shop/shop-cafe"));
        host.start(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(app, LauncherActivity.class)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{tag}));
        host.runUntil(() -> shows("shop-cafe"));
    }

    @Test
    public void aLinkToNoShopGoesOnToTheMainScreen() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(server.getUrl() + "shop/no-such-shop"), app, LauncherActivity.class));
        final String notFound = CommonActivityLifeCycleObserver.UriHandlerDialogFragment.class.getName();
        host.runUntil(() -> host.dialog(notFound) != null);
        host.clickDialog(notFound, DialogInterface.BUTTON_POSITIVE);
        host.runUntil(() -> host.fragment(ScannerFragment.class) != null);
        // A single activity means the launcher did not stay behind the main screen.
        assertEquals(1, host.activities().size());
    }
}
