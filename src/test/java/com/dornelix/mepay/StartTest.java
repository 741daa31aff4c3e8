package com.dornelix.mepay;

import com.dornelix.sdk.app.ui.fragments.OAuthWebFragment;

import org.junit.Test;

public class StartTest extends AppTestSupport {

    @Test
    public void firstStartShowsTheOAuthSignIn() throws Exception {
        startLauncher();
        System.out.println(host.describe());
        host.runUntil(() -> host.fragment(OAuthWebFragment.class) != null);
        System.out.println(host.describe());
    }
}
