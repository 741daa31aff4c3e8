/*
 * Runs MediaPickerViewStrategy inside a bare fragment hosted by SingleFragmentActivity. The
 * fragment registers the strategy as a lifecycle observer and records the listener's outcome in
 * picked and failed, which the test polls. The test asks for a gallery pick, then checks the
 * permission request and the chooser start written to the host's log. It then delivers picked
 * content through onActivityResult. Readable content must arrive as a file with the same bytes,
 * and content whose read throws must leave picked null.
 */
package com.dornelix.sdk.app.ui.strategy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.ui.activities.SingleFragmentActivity;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;
import com.dornelix.sdk.app.utils.RequestCodes;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaPickerViewStrategyTest extends AppTestSupport {

    /** A screen that picks a file with the strategy. */
    public static class PickerFragment extends BaseFragment implements MediaPickerViewStrategy.Listener {
        final MediaPickerViewStrategy strategy = new MediaPickerViewStrategy();
        File picked;
        boolean failed;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered in onCreate, before the test calls the strategy.
            addLifeCycleObserver(strategy);
        }

        public void onFileProcessing(int requestCode) {
        }

        public void onFilePicked(File file, boolean isTemporary, int requestCode) {
            picked = file;
        }

        public void onFilePickError(int requestCode) {
            failed = true;
        }
    }

    @Test
    public void asksForTheMissingPermissionAndReturnsThePickedFile() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.allow(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = host.start(SingleFragmentActivity.newIntent(app, new FragmentComponents(PickerFragment.class, null)));
        PickerFragment picker = host.fragment(PickerFragment.class);
        ByteArrayOutputStream system = new ByteArrayOutputStream();
        // Captures the host's log in memory. The PrintStream flushes on every println, so toString
        // sees the chooser line checked below.
        host.log = new PrintStream(system, true);
        picker.strategy.pickFromGallery(picker);
        host.step();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(system.toString().contains("opens " + Intent.ACTION_CHOOSER));

        Uri image = Uri.parse("content://com.example.gallery/images/7");
        // Robolectric's content resolver returns these three bytes when the image URI is opened.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        picker.onActivityResult(RequestCodes.REQUEST_PICK_IMAGE, Activity.RESULT_OK, new Intent().setData(image));
        host.runUntil(() -> picker.picked != null);
        // The picked file must hold exactly the bytes 1, 2, 3 copied from the URI.
        assertEquals(Arrays.toString(new byte[]{1, 2, 3}), Arrays.toString(Files.readAllBytes(picker.picked.toPath())));

        // content whose copy breaks off is no pick
        picker.picked = null;
        // picked was cleared just above, so the first file cannot end the wait below. This URI's
        // stream throws on its first read.
        Uri broken = Uri.parse("content://com.example.gallery/images/8");
        shadowOf(app.getContentResolver()).registerInputStream(broken, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("The provider went away");
            }
        });
        picker.onActivityResult(RequestCodes.REQUEST_PICK_IMAGE, Activity.RESULT_OK, new Intent().setData(broken));
        // Waits for either outcome. failed was never set earlier, so only this result can end the
        // wait.
        host.runUntil(() -> picker.failed || picker.picked != null);
        assertEquals(null, picker.picked);
    }
}
