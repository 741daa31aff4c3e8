package com.dornelix.sdk.app.appmodel;

import android.provider.Settings;

import com.dornelix.mepay.AppTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class BaseUserAppControllerTest extends AppTestSupport {

    /** The user's devices at the stand-in: "id=token" in their order. */
    private String annasDevices() throws Exception {
        StringBuilder devices = new StringBuilder();
        synchronized (server) {
            JSONArray records = server.state().getJSONArray("users").getJSONObject(0).getJSONArray("devices");
            for (int i = 0; i < records.length(); i++) {
                devices.append(records.getJSONObject(i).optString("id")).append('=')
                        .append(records.getJSONObject(i).optString("token")).append(' ');
            }
        }
        return devices.toString().trim();
    }

    @Test
    public void registrationAddsThisDeviceAndRemovesDevicesWithoutToken() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-test");
        restartApp(); // on this device
        synchronized (server) {
            server.state().getJSONArray("users").getJSONObject(0).getJSONArray("devices")
                    .put(new JSONObject().put("id", "device-old").put("app", "com.dornelix.mepay").put("token", ""));
        }
        logIn(ANNA, ANNA_PASSWORD);
        assertNotNull(AppController.getInstance().getGcmRegistrationId());
        host.runUntil(() -> annasDevices().equals("device-anna-phone=push-token-anna device-test="
                + AppController.getInstance().getGcmRegistrationId()));
    }
}
