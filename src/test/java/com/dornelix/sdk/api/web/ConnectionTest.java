/*
 * Saves a session for a login, password and PIN into shared preferences, then reopens it from
 * those preferences with a PIN. The stored values must not show the password or the OTP as plain
 * text. A wrong PIN throws WrongKeyException and counts one failure, while the right PIN restores
 * the login and OTP and removes the count.
 */
package com.dornelix.sdk.api.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornelix.sdk.api.exception.WrongKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private static final String PIN_FAILS = "com.dornelix.Connection.PIN_FAILS";

    @Test
    public void savedSessionOpensOnlyWithItsPinAndCountsWrongOnes() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("SessionCache", Context.MODE_PRIVATE);
        new Connection(preferences, "anna@example.com", "anna-pass-1", "1234").setOtp("otp-1");
        String saved = preferences.getAll().toString();
        // The string form of the whole map covers every key and value, so neither secret may
        // appear anywhere in it.
        assertFalse(saved, saved.contains("anna-pass-1") || saved.contains("otp-1"));

        try {
            new Connection(preferences, "0000");
            fail();
        } catch (WrongKeyException expected) {
            // A single wrong PIN sets the count to exactly 1.
            assertEquals(1L, preferences.getLong(PIN_FAILS, 0));
        }
        Connection restored = new Connection(preferences, "1234");
        assertTrue(restored.isValid());
        assertEquals("anna@example.com", restored.getLogin());
        assertEquals("otp-1", restored.getOtp());
        // contains rather than getLong, since the count must be removed, not just set to zero.
        assertFalse(preferences.contains(PIN_FAILS));
    }
}
