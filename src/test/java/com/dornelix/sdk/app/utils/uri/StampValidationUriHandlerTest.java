/*
 * Validates shop stamp tickets through StampValidationUriHandler. ticket() builds a
 * semicolon-separated ticket and signs it with the first shop's private key from the server state.
 * validate() passes the ticket to the handler and waits for the first report, which the handler's
 * callbacks add to mReports as a ShopStamp, a "twice" message or an error code. The test validates
 * one ticket twice, then tries a ticket whose signature covers different text.
 */
package com.dornelix.sdk.app.utils.uri;

import android.net.Uri;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.sdk.app.ui.activities.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StampValidationUriHandlerTest extends AppTestSupport {

    /**
     * Holds the callback reports for the current validation. validate() clears it first, so index
     * 0 is always this run's answer.
     */
    private final List<Object> mReports = new ArrayList<>();

    /** A ticket of the main shop's lunch ticket bought in tr-1002, signed over signedText. */
    private String ticket(String signedText) throws Exception {
        // The fields are shop id, transaction id and product name, then a validity window from one
        // minute ago (60000 ms) to one hour ahead (3600000 ms).
        String text = "shop-main;tr-1002;Lunch ticket;" + (System.currentTimeMillis() - 60000) + ";"
                + (System.currentTimeMillis() + 3600000);
        String key;
        synchronized (server) {
            // The first shop's private key, Base64-encoded in PKCS#8 form.
            key = server.state().getJSONArray("shops").getJSONObject(0).getString("stamp_private_key");
        }
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key))));
        // A non-null signedText is signed instead of the ticket text, so the signature no longer
        // matches the text that is sent.
        signer.update((signedText != null ? signedText : text).getBytes(StandardCharsets.UTF_8));
        return text + ";" + Base64.getEncoder().encodeToString(signer.sign());
    }

    private Object validate(StampValidationUriHandler handler, String ticket) throws Exception {
        mReports.clear();
        // handle must accept the ticket; the result arrives later through a callback.
        assertTrue(handler.handle(ticket));
        host.runUntil(() -> !mReports.isEmpty());
        return mReports.get(0);
    }

    @Test
    public void stampValidatesOnceThenTwiceAndABadSignatureFails() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        StampValidationUriHandler handler = new StampValidationUriHandler(Robolectric.setupActivity(BaseActivity.class)) {
            public boolean handle(Uri uri) {
                // A Uri is passed on as its string, so both entry points go through
                // handle(String).
                return handle(uri.toString());
            }

            public void onValidateComplete(ShopStamp ticket) {
                mReports.add(ticket);
            }

            public void onValidateTwice(ShopStamp ticket) {
                mReports.add("twice " + ticket.name);
            }

            public void onValidateError(int error) {
                mReports.add(error);
            }
        };
        String ticket = ticket(null);
        StampValidationUriHandler.ShopStamp stamp = (StampValidationUriHandler.ShopStamp) validate(handler, ticket);
        assertEquals("Lunch ticket", stamp.name);
        assertTrue(stamp.isValid && stamp.isSentToServer);
        synchronized (server) {
            // After the first validation, this product record's valid flag on the server must be
            // false.
            assertEquals(false, server.state().getJSONArray("transactions").getJSONObject(1)
                    .getJSONArray("products").getJSONObject(1).getBoolean("valid"));
        }
        // Validating the same ticket again is reported through onValidateTwice.
        assertEquals("twice Lunch ticket", validate(handler, ticket));
        // A signature over shop-main;tr-1002 alone does not match the full ticket text, so the
        // handler reports ERROR_INVALID_SIGNATURE.
        assertEquals(StampValidationUriHandler.ERROR_INVALID_SIGNATURE, validate(handler, ticket("shop-main;tr-1002")));
    }
}
