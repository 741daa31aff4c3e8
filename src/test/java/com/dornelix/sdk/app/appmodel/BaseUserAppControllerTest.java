/*
 * Checks the devices that the test server keeps for a user after the app registers for push on a
 * device with a set Android id. Logging in adds this device, with the app's GCM registration id as
 * its token, and drops devices whose token is empty. A user with no devices gets this device on
 * first sign-in. devices reads the server state, and the tests poll it until it matches.
 */
package com.dornelix.sdk.app.appmodel;

import android.provider.Settings;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.sdk.app.ui.fragments.OAuthWebFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class BaseUserAppControllerTest extends AppTestSupport {

    /** The devices of the data file's user at the index, at the stand-in: "id=token" in their order. */
    private String devices(int user) throws Exception {
        StringBuilder devices = new StringBuilder();
        // The server state is read and changed under the server's monitor, both here and in the
        // first test.
        synchronized (server) {
            JSONArray records = server.state().getJSONArray("users").getJSONObject(user).getJSONArray("devices");
            for (int i = 0; i < records.length(); i++) {
                devices.append(records.getJSONObject(i).optString("id")).append('=')
                        .append(records.getJSONObject(i).optString("token")).append(' ');
            }
        }
        // trim drops the trailing space, so a user without devices gives an empty string.
        return devices.toString().trim();
    }

    @Test
    public void registrationAddsThisDeviceAndRemovesDevicesWithoutToken() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-test");
        // The app is restarted after the Android id is set, so that it starts with this id.
        restartApp(); // on this device
        synchronized (server) {
            server.state().getJSONArray("users").getJSONObject(0).getJSONArray("devices")
                    .put(new JSONObject().put("id", "device-old").put("app", "com.dornelix.mepay").put("token", ""));
        }
        logIn(ANNA, ANNA_PASSWORD);
        assertNotNull(AppController.getInstance().getGcmRegistrationId());
        // The existing device stays first, and this device is appended with the registration id as
        // its token.
        host.runUntil(() -> devices(0).equals("device-anna-phone=push-token-anna device-test="
                + AppController.getInstance().getGcmRegistrationId()));
    }

    @Test
    public void firstSignInOfAUserWithNoDeviceRegistersThisDevice() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-test");
        startLauncher();
        host.runUntil(() -> host.fragment(OAuthWebFragment.class) != null);
        // The second user in the data file has no devices before signing in.
        assertEquals("", devices(1));
        host.signIn(BEN);
        host.runUntil(() -> devices(1).equals("device-test=" + AppController.getInstance().getGcmRegistrationId()));
    }
}
