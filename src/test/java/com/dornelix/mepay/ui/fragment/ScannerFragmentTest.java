/*
 * Each test logs in, opens a screen, and feeds the scanner a generated QR frame through scan().
 * scan() waits for the camera, fires the preview surface change, and hands one frame to the
 * preview callback. The main screen's scanner is not modal, and it reads again after a code of no
 * shop is dismissed. The scanner opened from the action bar is modal, and its result opens the
 * shop in the same activity. shopId() reads the shown shop's argument in either of its two forms.
 */
package com.dornelix.mepay.ui.fragment;

import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.mepay.R;
import com.dornelix.mepay.ui.activity.lco.CommonActivityLifeCycleObserver;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.fragments.BaseShopFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's frames are decoded, and a shop's QR code opens the shop: on the main screen, and
 * through the action bar's scan button, which opens the scanner for a result.
 */
public class ScannerFragmentTest extends AppTestSupport {

    @Test
    public void aShopCodeScannedOnTheMainScreenOpensTheShop() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(AppController.getIntent(536870916));
        assertFalse(host.fragment(ScannerFragment.class).isModal());

        // The server resolves this qr code to shop-carwash.
        scan(server.getUrl() + "/qr/QR-WASH-1");
        host.runUntil(() -> host.fragment(ShopFragment.class) != null);
        assertEquals("shop-carwash", shopId());
        // The shop opens inside the main activity; no second activity is started.
        assertEquals(1, host.activities().size());
    }

    @Test
    public void afterACodeOfNoShopTheMainScannerReadsTheNextCode() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(AppController.getIntent(536870916));
        scan(server.getUrl() + "/qr/QR-NOPE-0");
        final String notFound = CommonActivityLifeCycleObserver.UriHandlerDialogFragment.class.getName();
        host.runUntil(() -> host.dialog(notFound) != null);
        host.clickDialog(notFound, DialogInterface.BUTTON_POSITIVE);

        scan(server.getUrl() + "/qr/QR-WASH-1");
        host.runUntil(() -> host.fragment(ShopFragment.class) != null);
        assertEquals("shop-carwash", shopId());
    }

    @Test
    public void theScanButtonOpensTheScannerForAResultThatOpensTheShop() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(AppController.getIntent(545259522, "shop-locker"));
        host.click(R.id.hk_action_qr_scan);
        assertTrue(host.fragment(ScannerFragment.class).isModal());

        scan(server.getUrl() + "/qr/QR-CAFE-1");
        host.runUntil(() -> host.fragment(ShopFragment.class) != null && "shop-cafe".equals(shopId()));
        assertEquals(1, host.activities().size());
    }

    /**
     * Shows the camera a frame with the QR code of the text.
     */
    private void scan(String text) throws Exception {
        final ScannerFragment scanner = host.fragment(ScannerFragment.class);
        // The camera is kept in the private field mCamera and appears only after opening, so it is
        // polled by reflection.
        host.runUntil(() -> ReflectionHelpers.getField(scanner, "mCamera") != null);
        SurfaceView preview = (SurfaceView) scanner.getView().findViewById(R.id.hk_preview);
        ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the full preview size, so each module of the bit matrix maps to
        // exactly one luminance byte.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luminance, then neutral chroma
        // The whole buffer is filled with 128, and the loop then overwrites only the first width ×
        // height bytes. For a 640 by 480 preview, 307200 of the 460800 bytes are luminance.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A set module becomes black (0) and an unset one white (255).
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // One step lets the main looper handle what the decoder produced from the frame.
        host.step();
    }

    private String shopId() {
        Object shop = host.fragment(ShopFragment.class).getArguments().get(BaseShopFragment.ARG_SHOP);
        // The argument holds either an Identity or a bare id string, and both yield the id.
        return shop instanceof Identity ? ((Identity) shop).getId() : (String) shop;
    }
}
