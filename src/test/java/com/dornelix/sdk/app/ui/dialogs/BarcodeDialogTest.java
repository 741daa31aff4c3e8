/*
 * Opens the barcode dialog from a BaseActivity with a text, takes the image shown in the dialog's
 * custom view, and decodes it with zxing to check that the code holds that text.
 */
package com.dornelix.sdk.app.ui.dialogs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class BarcodeDialogTest extends AppTestSupport {

    @Test
    public void showsTheBarcodeOfTheText() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        // The dialog fragment is found below by the tag barcode passed here.
        activity.showDialog(134217732, "barcode", "MEPAY-4242");
        // One host step lets the dialog fragment be shown before it is looked up.
        host.step();
        AlertDialog dialog = (AlertDialog) ((BarcodeDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("barcode")).getDialog();
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        Bitmap code = ((BitmapDrawable) ((ImageView) custom.getChildAt(0)).getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // MultiFormatReader tries each format it supports, so the check holds whatever barcode
        // format the dialog draws.
        assertEquals("MEPAY-4242", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
    }
}
