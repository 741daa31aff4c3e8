/*
 * Checks PIN handling when a saved login is reopened after the API restarts. A wrong PIN fails and
 * is counted in the API preferences, the right PIN then succeeds and clears the count, and
 * MAX_PIN_FAILS wrong PINs in a row stop even the right PIN from working. LoginModel exposes the
 * pinReason with which the model asks for the PIN.
 */
package com.dornelix.sdk.api.model.process.user;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.UserApiTestSupport;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.process.PinReason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserLoginProcessModelTest extends UserApiTestSupport {
    /**
     * Must equal the preference key under which the wrong PIN count is kept.
     */
    private static final String PIN_FAILS = "com.dornelix.Connection.PIN_FAILS";

    /** Logs in, then starts the API again as a new start of the app does. */
    private void loginAndRestart() throws Exception {
        login("anna@example.com");
        resetApi();
        startApi();
    }

    @Test
    public void savedLoginOpensWithItsPinOnly() throws Exception {
        loginAndRestart();
        Result<User> wrong = new Result<>();
        LoginModel model = new LoginModel(wrong);
        model.login(app, 0);
        // After a restart, the first PIN request carries TIMEOUT; after a wrong PIN, the next one
        // carries REENTER.
        assertEquals(PinReason.TIMEOUT, (int) model.pinReason);
        model.onPinEntered(app, "0000", null, model.pinReason);
        // The wrong PIN ends in error code -994 and raises the count from 0 to 1.
        assertEquals(-994, wrong.await().error.code);
        assertEquals(1, HonkioApi.getApiPreferences().getLong(PIN_FAILS, 0));

        Result<User> right = new Result<>();
        model = new LoginModel(right);
        model.login(app, 0);
        assertEquals(PinReason.REENTER, (int) model.pinReason);
        model.onPinEntered(app, PIN, null, model.pinReason);
        assertEquals("anna@example.com", right.await().response.getResult().getLogin());
        // Zero is also getLong's default, so this passes whether the count is reset or removed.
        assertEquals(0, HonkioApi.getApiPreferences().getLong(PIN_FAILS, 0));
    }

    @Test
    public void lastWrongPinDropsTheSavedLogin() throws Exception {
        loginAndRestart();
        // Each attempt passes a wrong PIN directly, MAX_PIN_FAILS times in all.
        for (int i = 0; i < UserLoginProcessModel.MAX_PIN_FAILS; i++) {
            new LoginModel(new Result<User>()).login(app, "0000", 0);
        }
        Result<User> after = new Result<>();
        new LoginModel(after).login(app, PIN, 0);
        assertEquals(-998, after.await().error.code);
    }
}
