package com.dornelix.sdk.app.ui.fragments.settings;

import android.view.View;
import android.widget.TextView;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.fragments.QrScannerFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the app logged in as Anna and opens Settings through the main screen's settings action.
 */
public abstract class SettingsTestSupport extends AppTestSupport {

    protected void openSettings() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        startLauncher();
        host.runUntil(() -> host.fragment(QrScannerFragment.class) != null);
        host.click(R.id.hk_action_settings);
        host.runUntil(() -> host.fragment(SettingsFragment.class) != null);
    }

    /**
     * Clicks the entry (or button) and waits for its screen.
     */
    protected <T> T open(int entryId, Class<T> screen) throws Exception {
        host.click(entryId);
        host.runUntil(() -> host.fragment(screen) != null);
        return host.fragment(screen);
    }

    protected static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    /**
     * Anna's record in the stand-in.
     */
    protected JSONObject anna() throws Exception {
        JSONArray users = server.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if ("user-anna".equals(users.getJSONObject(i).getString("id"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }
}
