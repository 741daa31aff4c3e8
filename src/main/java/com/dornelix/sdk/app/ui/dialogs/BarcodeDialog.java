/*
 * Reads the text argument, renders it through ZXing into a black-and-white bitmap and puts that
 * image above the text in an OK-only AlertDialog. When there is no text or encoding fails, the
 * dialog shows the text alone.
 */
package com.dornelix.sdk.app.ui.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Shows the text of {@link #ARG_BARCODE} as a Code 128 bar code, with the text under it.
 */
public class BarcodeDialog extends BaseDialogFragment {

    public static final String ARG_BARCODE = "BarcodeDialog.ARG_BARCODE";

    /**
     * Requested size in pixels; the bitmap takes its size from the returned matrix, not from these
     * constants.
     */
    private static final int WIDTH = 600;
    private static final int HEIGHT = 200;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String text = getArguments() != null ? getArguments().getString(ARG_BARCODE) : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, this);
        // A null text skips encoding entirely and leaves an empty message.
        Bitmap barcode = text != null ? encode(text) : null;
        if (barcode != null) {
            ImageView image = new ImageView(getActivity());
            image.setImageBitmap(barcode);
            builder.setView(image);
        }
        return builder.create();
    }

    /**
     * @return the bar code, or null when the text can't be written as one
     */
    private static Bitmap encode(String text) {
        BitMatrix matrix;
        try {
            // Either exception means the text can't be drawn as a bar code, and a null return
            // tells onCreateDialog to show no image.
            matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, WIDTH, HEIGHT);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // Row-major layout: with a 600-wide matrix, the module at x = 5, y = 2 lands at index 2 ×
        // 600 + 5 = 1205.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 keeps the opaque BLACK and WHITE colour ints as given.
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
