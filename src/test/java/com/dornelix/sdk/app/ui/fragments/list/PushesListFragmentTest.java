package com.dornelix.sdk.app.ui.fragments.list;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.sdk.app.appmodel.AppController;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PushesListFragmentTest extends AppTestSupport {

    @Test
    public void showsTheUsersPushesNewestFirst() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(AppController.getIntent(268435557));
        host.runUntil(() -> host.describe().contains("text: Welcome to MePay"));
        String screen = host.describe();
        int newest = screen.indexOf("text: Your payment at Coffee machine, Oodi library is pending");
        int older = screen.indexOf("text: Your order at Cafe Aurora is ready");
        assertTrue(newest >= 0 && newest < older && older < screen.indexOf("text: Welcome to MePay"));
        assertFalse(screen.contains("Your car wash payment was accepted"));
    }
}
