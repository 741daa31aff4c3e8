package com.dornelix.mepay;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dornelix.mepay.ui.activity.LauncherActivity;
import com.dornelix.mepay.ui.activity.ShopsFilteredListActivity;
import com.dornelix.mepay.ui.activity.lco.CommonActivityLifeCycleObserver;
import com.dornelix.mepay.ui.fragment.ScannerFragment;
import com.dornelix.mepay.ui.view.MePay_AutoAnimatetdSplashImageView;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.app.ui.fragments.LoginFragment;
import com.dornelix.sdk.app.ui.fragments.OAuthWebFragment;
import com.dornelix.sdk.app.ui.fragments.PinFragment;
import com.dornelix.sdk.app.ui.fragments.TermsOfUseFragment;
import com.dornelix.sdk.app.utils.PinStorage;
import com.dornelix.stub.server.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MePay's start: splash, permissions, server data, OAuth sign-in, PIN, terms of use, main screen.
 */
public class StartTest extends AppTestSupport {

    @Test
    public void splashShowsThenServerDataLoadsOncePermissionsAreGranted() throws Exception {
        Activity launcher = startLauncher();
        assertTrue(launcher instanceof LauncherActivity);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.hk_splash).getVisibility());
        host.runUntil(HonkioApi::isInitialised);
    }

    @Test
    public void theSplashShownAgainPlaysOneLoop() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MePay_AutoAnimatetdSplashImageView splash = new MePay_AutoAnimatetdSplashImageView(activity);
        splash.setImageResource(R.drawable.splash_animation);
        activity.setContentView(splash);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(5));
        splash.setVisibility(View.VISIBLE);
        looper.idleFor(Duration.ofMillis(300));
        splash.setVisibility(View.VISIBLE);
        // from 500 ms after it was last shown, it plays for 2450 ms
        looper.idleFor(Duration.ofMillis(2900));
        assertTrue(((AnimationDrawable) splash.getDrawable()).isRunning());
        looper.idleFor(Duration.ofMillis(100));
        assertFalse(((AnimationDrawable) splash.getDrawable()).isRunning());
    }

    @Test
    public void refusedPhoneStateShowsTheRationale() throws Exception {
        host = new AppHost();
        host.allow(Manifest.permission.ACCESS_FINE_LOCATION);
        startLauncher();
        host.runUntil(() -> host.dialog(LoginFragment.DLG_TAG_REQUEST_PERMISSION_PHONE_STATE) != null);
        assertFalse(HonkioApi.isInitialised());
    }

    @Test
    public void firstStartSignsInAsksANewPinAndOpensTheMainScreen() throws Exception {
        signInAndEnterPin(ANNA);
        host.runUntil(this::isMainScreen);
        assertNotNull(host.fragment(ScannerFragment.class));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.hk_action_qr_scan).getVisibility());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.hk_action_settings).getVisibility());
        // the PIN is kept for the next start, but not as it is typed
        assertEquals(PIN, PinStorage.load(HonkioApi.getApiPreferences()));
        assertNotEquals(PIN, HonkioApi.getApiPreferences().getString("pin", null));
        assertEquals(ANNA, HonkioApi.getActiveUser().getLogin());
    }

    @Test
    public void refusedSignInLeavesTheSignInShown() throws Exception {
        startLauncher();
        host.runUntil(() -> host.fragment(OAuthWebFragment.class) != null);
        host.signIn("nobody@example.com");
        assertTrue(host.top() instanceof LauncherActivity);
        assertNotNull(host.fragment(OAuthWebFragment.class));
        assertFalse(HonkioApi.isConnected());
    }

    @Test
    public void cancelledNewPinLogsOut() throws Exception {
        startLauncher();
        host.runUntil(() -> host.fragment(OAuthWebFragment.class) != null);
        host.signIn(ANNA);
        host.runUntil(() -> host.fragment(PinFragment.class) != null);
        host.back();
        host.runUntil(() -> host.top() instanceof LauncherActivity);
        assertNull(HonkioApi.getActiveConnection());
        assertNotNull(host.fragment(OAuthWebFragment.class));
    }

    @Test
    public void obsoleteTermsAcceptedStoreTheNewVersion() throws Exception {
        openTermsAsBen();
        host.click(R.id.hk_btnAccept);
        host.runUntil(this::isMainScreen);
        JSONObject ben = server.state().getJSONArray("users").getJSONObject(1);
        assertEquals("user-ben", ben.getString("id"));
        assertEquals(2, ben.getJSONObject("tou_versions").getInt("com.dornelix.mepay"));
    }

    @Test
    public void declinedTermsLogOut() throws Exception {
        openTermsAsBen();
        host.back();
        host.runUntil(() -> host.top() instanceof LauncherActivity);
        assertFalse(HonkioApi.isConnected());
        assertNotNull(host.fragment(OAuthWebFragment.class));
    }

    @Test
    public void secondStartWithTheSavedPinGoesStraightToTheMainScreen() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        startLauncher();
        host.runUntil(this::isMainScreen);
        assertEquals(1, host.activities().size());
    }

    @Test
    public void backOnTheMainScreenAsksToExitAndYesClearsTheStack() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        startLauncher();
        host.runUntil(this::isMainScreen);
        host.back(); // the scanner opens the shops list as the main screen
        host.runUntil(() -> host.top() instanceof ShopsFilteredListActivity);
        assertTrue(isMainScreen());
        host.back();
        host.runUntil(() -> host.dialog(CommonActivityLifeCycleObserver.DLG_TAG_EXIT) != null);
        host.clickDialog(CommonActivityLifeCycleObserver.DLG_TAG_EXIT, DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.activities().isEmpty());
    }

    private void signInAndEnterPin(String login) throws Exception {
        startLauncher();
        host.runUntil(() -> host.fragment(OAuthWebFragment.class) != null);
        host.signIn(login);
        host.runUntil(() -> host.fragment(PinFragment.class) != null);
        assertEquals(getString(R.string.pin_message_new), ((TextView) host.top().findViewById(R.id.hk_txtMessage)).getText());
        host.type(R.id.hk_edtPin, PIN.substring(1));
        assertFalse(host.top().findViewById(R.id.hk_btnOk).isEnabled());
        host.type(R.id.hk_edtPin, PIN);
        host.click(R.id.hk_btnOk);
    }

    private void openTermsAsBen() throws Exception {
        signInAndEnterPin(BEN);
        host.runUntil(() -> host.dialog("LoginFragment.DLG_TAG_TOU_UPDATE") != null);
        host.clickDialog("LoginFragment.DLG_TAG_TOU_UPDATE", DialogInterface.BUTTON_POSITIVE);
        host.runUntil(() -> host.fragment(TermsOfUseFragment.class) != null
                && host.top().findViewById(R.id.hk_btnAccept).getVisibility() == View.VISIBLE);
    }

    private boolean isMainScreen() {
        return host.top() != null && host.top().getIntent().getBooleanExtra(CommonActivityLifeCycleObserver.EXTRA_IS_MAIN, false);
    }

    private String getString(int id) {
        return app.getString(id);
    }
}
