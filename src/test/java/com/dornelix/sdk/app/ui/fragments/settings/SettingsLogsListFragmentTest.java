/*
 * Walks the request-log screen, whose rows come from ApiLogTracker's shared record list. A click
 * opens one record, a query narrows the rows, and a long click followed by the share action sends
 * the selection through a chooser. The records are cleared first, so the counts cover only
 * requests made during this test.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.utils.ApiLogTracker;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsLogsListFragmentTest extends SettingsTestSupport {

    @Test
    public void listsTheRequestsOpensARecordSearchesAndSharesTheSelection() throws Exception {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // a debuggable build
        List<ApiLogTracker.Record> records = ApiLogTracker.getInstance().records;
        records.clear();
        openSettings();
        SettingsLogsListFragment logs = open(R.id.hk_btnLogs, SettingsLogsListFragment.class);
        RecyclerView list = logs.getListView();
        host.runUntil(() -> list.getChildCount() > 0);
        // The list shows one row per record.
        assertEquals(records.size(), list.getAdapter().getItemCount());
        String row = text(list.getChildAt(0), R.id.hk_txtMessage);
        // Child 0 is mapped to its adapter position before its record is looked up, so the check
        // holds even when the first visible child is not position 0.
        assertEquals(records.get(list.getChildAdapterPosition(list.getChildAt(0))).message, row);

        list.getChildAt(0).performClick();
        host.runUntil(() -> host.fragment(SettingsLogFragment.class) != null);
        assertEquals(row, text(host.top().getWindow().getDecorView(), R.id.hk_txtMessage));
        host.back();

        // The query goes to the fragment directly. The step after it lets the filtered list reach
        // the adapter.
        logs.onQueryTextChange("Response consumerget");
        host.step();
        int found = list.getAdapter().getItemCount();
        // The filter must keep some records and drop others.
        assertTrue(found > 0 && found < records.size());
        String selected = text(list.getChildAt(0), R.id.hk_txtMessage);
        assertTrue(selected.startsWith("Response consumerget"));

        list.getChildAt(0).performLongClick();
        Activity activity = host.top();
        // Drains intents started earlier, so the next intent read is the one from the share
        // action.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the screens started before
        }
        shadowOf(activity).clickMenuItem(R.id.hk_action_share);
        Intent chooser;
        // The chooser may start only after queued work runs, so the loop idles the main looper and
        // sleeps briefly between checks.
        while ((chooser = shadowOf(activity).getNextStartedActivity()) == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT holds
        // the shared text.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("DEBUG ("));
        // The text is a header line that starts with DEBUG ( and ends with ), followed by the
        // selected message, with no blank line anywhere.
        assertTrue(shared.endsWith(")\n" + selected));
        assertFalse(shared.contains("\n\n"));
    }
}
