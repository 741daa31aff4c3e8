/*
 * Checks that an account creation model whose state is saved and restored while a request is under
 * way reports the added account to the callback of the restored model. The test logs in, starts
 * the first model, and waits until the held consumerget request is sent. It then saves the state
 * and restores it into a second model with a fresh Created callback, and only then lifts the hold.
 */
package com.dornelix.sdk.api.model.process.user;

import android.os.Bundle;

import com.dornelix.sdk.api.UserApiTestSupport;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountCreationProcessModelTest extends UserApiTestSupport {

    /** What the account screen is told. */
    private static class Created implements AccountCreationProcessModel.Callback {
        /**
         * Stays null until onComplete runs on this instance, so the wait below can end only
         * through the restored model's callback.
         */
        UserAccount account;

        /**
         * Pending answers count as handled, and errors return false; only onComplete records
         * anything.
         */
        public boolean handlePending(Response<?> response) {
            return true;
        }

        public boolean onComplete(UserAccount account) {
            this.account = account;
            return true;
        }

        public boolean onError(RpError error) {
            return false;
        }
    }

    @Test
    public void aModelRestoredWhileTheUserReloadsReportsTheAddedAccount() throws Exception {
        login("ben@example.com");
        AccountCreationProcessModel model = new AccountCreationProcessModel(new Created(), "BONUS", "B-3003");
        Held reload = hold("consumerget");
        Created restored = new Created();
        try {
            model.start();
            waitFor(() -> reload.sent);
            Bundle saved = model.saveInstanceState();
            new AccountCreationProcessModel(restored, "BONUS", "B-3003").restoreInstanceState(app, saved);
        } finally {
            // Kept in finally so the hold is lifted even when saving or restoring throws.
            reload.release();
        }
        waitFor(() -> restored.account != null);
        // Type and number are joined with a space so both are checked in one assertion, against
        // the values given to both constructors.
        assertEquals("BONUS B-3003", restored.account.getType() + " " + restored.account.getNumber());
    }
}
