package com.dornelix.sdk.app.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.utils.RequestCodes;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview in the view hk_preview and decodes its frames as QR codes. Started for
 * a result (modal), it returns the text as the result's data (a Uri) and closes; otherwise it hands
 * the text to its activity's UriHandlers and scans on when none takes it, or once it is handled.
 * Without the camera (the CAMERA permission refused, or no camera to open) the scanner is stopped.
 */
public class QrScannerFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final QRCodeReader mReader = new QRCodeReader();
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private boolean isScanning;

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_qr_scanner;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SurfaceView) view.findViewById(R.id.hk_preview)).getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isScanning = true;
        if (checkRuntimePermission(Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RequestCodes.REQUEST_PERMISSION);
        }
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onPermissionGranted(String permission) {
        if (Manifest.permission.CAMERA.equals(permission) && isResumed()) {
            openCamera();
        }
    }

    @Override
    protected void onPermissionDenied(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            stopScanner();
        }
    }

    /**
     * @return true when the screen was started for a result
     */
    public boolean isModal() {
        Activity activity = getActivity();
        return activity != null && activity.getCallingActivity() != null;
    }

    /**
     * Reads codes again after one was handed to the activity (see {@link BaseActivity#onUriHandled()}).
     */
    public void scanAgain() {
        isScanning = true;
    }

    /**
     * Called when the scanner can't run; closes the screen.
     */
    protected void stopScanner() {
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!isScanning || !isResumed()) {
            return;
        }
        String text;
        try {
            // The Y plane that opens each NV21 frame is the luminance a QR code is read from.
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, mPreviewSize.width, mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false)))).getText();
        } catch (ReaderException e) {
            return; // no code in this frame
        } finally {
            mReader.reset();
        }
        onCodeScanned(text);
    }

    private void onCodeScanned(String text) {
        isScanning = false;
        if (isModal()) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(text)));
            finish();
        } else {
            isScanning = !((BaseActivity) getActivity()).handleUri(text);
        }
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null; // in use or failing
        }
        if (mCamera == null) {
            stopScanner();
        } else {
            startPreview();
        }
    }

    private void startPreview() {
        if (mCamera == null || mSurfaceHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            stopScanner();
            return;
        }
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
