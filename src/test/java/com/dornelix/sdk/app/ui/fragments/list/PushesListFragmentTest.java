/*
 * Drives the pushes list in three ways: through the app's host, through the fragment in a
 * Robolectric-built activity, and through a bare list loader. The first two tests log in as Anna
 * and start the screen from AppController's intent. One reads the host's text description of the
 * screen; the other finds the list fragment with pushes() and checks the adapter's row count
 * before and after the activity is recreated. The third test gives a loader synchronous pages of
 * integers and checks how its paging offsets and its filter combine.
 */
package com.dornelix.sdk.app.ui.fragments.list;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.appmodel.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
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
        // The positions in the description give the order: the newer pending-payment push must
        // come first, then the older order push, and both must come before the welcome text. A
        // missing newest push gives -1, which also fails.
        assertTrue(newest >= 0 && newest < older && older < screen.indexOf("text: Welcome to MePay"));
        // This push text must not appear anywhere on Anna's screen.
        assertFalse(screen.contains("Your car wash payment was accepted"));
    }

    @Test
    public void aRecreatedListKeepsItsFooter() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        Intent intent = AppController.getIntent(268435557);
        ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup();
        host.runUntil(() -> pushes(screen).getList() != null);
        // The adapter has one row more than the loaded list, because it adds a footer row after
        // the pushes.
        int rows = pushes(screen).getList().size() + 1;
        assertEquals(rows, pushes(screen).getListView().getAdapter().getItemCount());
        // Recreation rebuilds the activity and its fragments, so pushes() is called again instead
        // of keeping the old fragment.
        screen.recreate();
        // Waits for the new fragment's adapter before counting. The count must again be the list
        // size plus the footer.
        host.runUntil(() -> pushes(screen).getListView().getAdapter() != null);
        assertEquals(rows, pushes(screen).getListView().getAdapter().getItemCount());
    }

    @Test
    public void aPageThinnedByTheFilterIsFollowedByTheNextOne() throws Exception {
        final List<Integer> offsets = new ArrayList<>();
        BaseRecycleLazyListFragment.ListLoader<Integer, List<Integer>> loader =
                new BaseRecycleLazyListFragment.ListLoader<Integer, List<Integer>>(app) {
                    @Override
                    protected Task loadList(Context context, RequestCallback<List<Integer>> callback, int limit, int offset) {
                        offsets.add(offset);
                        List<Integer> page = new ArrayList<>();
                        for (int i = offset; i < offset + limit; i++) {
                            page.add(i);
                        }
                        Response<List<Integer>> response = new Response<>(page);
                        Response.Editor.setStatus(response, Response.Status.ACCEPT);
                        callback.onComplete(response);
                        return null;
                    }

                    @Override
                    protected List<Integer> toList(Response<List<Integer>> response) {
                        return response.getResult();
                    }

                    @Override
                    protected List<Integer> filterList(List<Integer> list) {
                        List<Integer> even = new ArrayList<>();
                        for (Integer item : list) {
                            if (item % 2 == 0) {
                                even.add(item);
                            }
                        }
                        return even;
                    }
                };
        // startLoading and then forceLoad fetch the first page at offset 0. Each loadNext asks for
        // the page after it.
        loader.startLoading();
        loader.forceLoad();
        loader.loadNext();
        loader.loadNext();
        // Offsets advance by the unfiltered page length of 20. Pages 0–19, 20–39 and 40–59 are
        // loaded, and the kept even numbers total 10 + 10 + 10 = 30.
        assertEquals(Arrays.asList(0, 20, 40), offsets);
        assertEquals(30, loader.getList().size());
    }

    private static PushesListFragment pushes(ActivityController<? extends FragmentActivity> screen) {
        // Returns the first PushesListFragment among the activity's support fragments, or null
        // when none is attached yet.
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PushesListFragment) {
                return (PushesListFragment) fragment;
            }
        }
        return null;
    }
}
