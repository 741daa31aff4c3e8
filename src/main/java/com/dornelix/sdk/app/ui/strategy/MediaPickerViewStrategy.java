/*
 * Lets a view controller obtain an image or video file from the gallery or the camera and hands
 * the result to the controller through the Listener interface. A pick starts with pick(), whose
 * dialog click arrives in onClickDialog; that sets mMediaType and checks the needed permission,
 * requesting it if missing, with onPermissionGranted resuming the same path. The chosen app
 * answers in onActivityResult, which reports the camera output file directly, or resolves a
 * gallery URI to a filesystem path through MediaStore, or copies the content into a temporary file
 * on a background thread. mMediaType and mCameraOutFile carry the choice across that round trip,
 * and mCameraOutFile is also kept in saved state. onAttachToController or restoreState must run
 * first so that mListener is set.
 */
package com.dornelix.sdk.app.ui.strategy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.dialogs.BaseDialogFragment;
import com.dornelix.sdk.app.utils.HonkioFileProvider;
import com.dornelix.sdk.app.utils.RequestCodes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaPickerViewStrategy extends BaseViewLifeCycleObserver {
    /**
     * Bundle key for the pending camera output file; the class-name prefix keeps it apart from
     * other keys in the same saved-state bundle.
     */
    private static final String SAVED_CAMERA_FILE = MediaPickerViewStrategy.class.getName() + ".SAVED_CAMERA_FILE";

    /**
     * Fragment tags that onClickDialog compares to tell which dialog a click came from.
     */
    public static final String DLG_SELECT_RESOURCE = "PicturePickerViewStrategy.DLG_SELECT_RESOURCE";
    public static final String DLG_OPEN_PERMISSION_SETTING = "PicturePickerViewStrategy.DLG_TAG_OPEN_PERMISSION_SETTING";

    /**
     * Values of which in onClickDialog, each mapping to a media type and a source.
     */
    public static final int IMAGE_FROM_GALLERY = 0;
    public static final int IMAGE_FROM_CAMERA = 1;
    public static final int VIDEO_FROM_GALLERY = 3;
    public static final int VIDEO_FROM_CAMERA = 4;

    /**
     * Values of mMediaType; they select the MIME type, the capture action, the temp file prefix
     * and suffix, and the MediaStore table queried.
     */
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;

    /**
     * Item order decides which: the folder option is index 0 (IMAGE_FROM_GALLERY) and the camera
     * option is index 1 (IMAGE_FROM_CAMERA).
     */
    public static class SelectResourceDialog extends BaseDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.dlg_pick_image_title);
            dialogBuilder.setItems(new String[]{
                    getActivity().getString(R.string.dlg_pick_image_option_folder),
                    getActivity().getString(R.string.dlg_pick_image_option_camera)}, this);
            return dialogBuilder.create();
        }
    }

    /**
     * onFileProcessing fires only before a background copy. isTemporary is true for files in the
     * app's temp_images directory (camera output or a copy) and false for a media file's own path.
     */
    public interface Listener {
        void onFileProcessing(int requestCode);
        void onFilePicked(File file, boolean isTemporary, int requestCode);
        void onFilePickError(int requestCode);
    }

    private Listener mListener;
    /**
     * Target of the current capture, set before the camera app starts and read again when its
     * result arrives.
     */
    private File mCameraOutFile;
    private int mMediaType;

    @Override
    public void onAttachToController(ViewController viewController) {
        // The controller must implement Listener; otherwise attaching fails before super is
        // called.
        if (viewController instanceof Listener) {
            mListener = (Listener) viewController;
        } else {
            throw new IllegalArgumentException("Fragment must implement PicturePickerViewStrategy.Listener");
        }
        super.onAttachToController(viewController);
    }

    @Override
    public void saveState(ViewController viewController, Bundle outState) {
        super.saveState(viewController, outState);
        // Stored only when a capture target exists, so the restored state keeps it across
        // recreation while the camera app is in front.
        if (mCameraOutFile != null && outState != null) {
            outState.putSerializable(SAVED_CAMERA_FILE, mCameraOutFile);
        }
    }

    @Override
    public void restoreState(ViewController viewController, Bundle savedInstanceState) {
        super.restoreState(viewController, savedInstanceState);
        // Re-binds the listener to the recreated controller; the cast throws ClassCastException if
        // it does not implement Listener.
        mListener = (Listener) viewController;
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_CAMERA_FILE)) {
            mCameraOutFile = (File) savedInstanceState.getSerializable(SAVED_CAMERA_FILE);
        }
    }

    @Override
    public void onActivityResult(final ViewController viewController, final int requestCode, int resultCode, final Intent data) {
        // Gallery results need data for the picked URI; a camera result is accepted without data
        // because the output goes to the EXTRA_OUTPUT file.
        if (resultCode == Activity.RESULT_OK && (
                (requestCode == RequestCodes.REQUEST_PICK_IMAGE && data != null) ||
                (requestCode == RequestCodes.REQUEST_PICK_VIDEO_FILE && data != null) ||
                (requestCode == RequestCodes.REQUEST_PICK_CAMERA))) {

            File mediaFile = null;

            // Only REQUEST_PICK_CAMERA reaches this branch.
            if (requestCode != RequestCodes.REQUEST_PICK_IMAGE && requestCode != RequestCodes.REQUEST_PICK_VIDEO_FILE) {
                // Without an output file the capture went nowhere this class can report.
                if (mCameraOutFile != null) {
                    mListener.onFilePicked(mCameraOutFile, true, requestCode);
                } else {
                    mListener.onFilePickError(requestCode);
                }
            } else {
                Uri selectedImage = data.getData();

                // Asks for the DATA column, which holds a filesystem path when the provider
                // exposes one.
                String[] column = {mMediaType == MEDIA_TYPE_IMAGE ? MediaStore.Images.Media.DATA : MediaStore.Images.Media.DATA};
                Cursor cursor = null;

                try {
                    // A provider that rejects the column makes query throw
                    // IllegalArgumentException; cursor then stays null and the code falls through
                    // to the copy path.
                    cursor = viewController.getContext().getContentResolver().query(selectedImage, column, null, null, null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                String filePath = null;

                if (cursor != null) {

                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(column[0]);
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                    // Document URIs often return no DATA value, so on KitKat and later the
                    // document id is looked up again in MediaStore.
                    if (filePath == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Will return "image:x*"
                        if (DocumentsContract.isDocumentUri(viewController.getContext(), selectedImage)) {

                            String wholeID = DocumentsContract.getDocumentId(selectedImage);

                            // Split at colon, use second item in the array
                            String[] ids = wholeID.split(":");

                            // An id without a colon gives a single element and skips the lookup,
                            // leaving filePath null.
                            if (ids.length >= 2) {
                                String id = ids[1];

                                String sel = (mMediaType == MEDIA_TYPE_IMAGE ?
                                        MediaStore.Images.Media._ID :
                                        MediaStore.Images.Media._ID) + "=?";

                                // The media type picks the images or video table that the id is
                                // searched in.
                                Uri uriType = mMediaType == MEDIA_TYPE_IMAGE ?
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                                cursor = viewController.getContext().getContentResolver().query(uriType,
                                        column, sel, new String[]{id}, null);

                                if (cursor != null) {
                                    int columnIndex;
                                    if (cursor.moveToFirst()) {

                                        columnIndex = cursor.getColumnIndex(column[0]);
                                        filePath = cursor.getString(columnIndex);

                                    }
                                    cursor.close();
                                }
                            }

                        }
                    }
                }
                if (filePath != null) {
                    mediaFile = new File(filePath);
                }
                if (mediaFile != null) {
                    // A resolved path is reported as not temporary; this class did not create that
                    // file.
                    mListener.onFilePicked(mediaFile, false, requestCode);
                } else {
                    // Tells the controller a copy is starting, since the result only arrives later
                    // through onPostExecute.
                    mListener.onFileProcessing(requestCode);
                    // The application context is used so the background task does not hold the
                    // controller's context.
                    final Context context = viewController.getContext().getApplicationContext();
                    // No local path available: copy the content into a temporary file
                    new AsyncTask<Uri, Void, File>() {

                        @Override
                        protected File doInBackground(Uri... params) {
                            File file = null;
                            try {
                                // getTempImageFile may return null; then FileOutputStream inside
                                // copy throws, copy returns false, and this task reports null.
                                file = getTempImageFile();
                                // openInputStream throws FileNotFoundException when the provider
                                // cannot open the URI, and copy fails on a null stream or a read
                                // error. The file is then reported as null, which becomes
                                // onFilePickError. copy closes this stream itself.
                                InputStream inStream = context.getContentResolver().openInputStream(params[0]);
                                if (!copy(inStream, file)) {
                                    file = null;
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                file = null;
                            }
                            return file;
                        }

                        @Override
                        protected void onPostExecute(File file) {
                            // onPostExecute runs on the main thread, so the listener is called
                            // there exactly like the synchronous paths.
                            if (file != null) {
                                mListener.onFilePicked(file, true, requestCode);
                            } else {
                                mListener.onFilePickError(requestCode);
                            }
                        }
                    }.execute(data.getData());
                }
            }
        }
    }

    @Override
    public boolean onClickDialog(ViewController viewController, BaseDialogFragment dialogFragment, int which) {
        boolean result = true;
        if (DLG_OPEN_PERMISSION_SETTING.equals(dialogFragment.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Opens this app's details screen in system settings, the only place left to grant
                // a permission the user blocked from being requested.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + viewController.getContext().getPackageName()));
                viewController.startActivity(intent);
            }
        } else if (DLG_SELECT_RESOURCE.equals(dialogFragment.getTag())) {
            // mMediaType is set before picking because the permission callback, the result
            // handling and temp file naming all read it later.
            switch (which) {
                case IMAGE_FROM_GALLERY:
                    mMediaType = MEDIA_TYPE_IMAGE;
                    pickFromGallery(viewController);
                    break;
                case IMAGE_FROM_CAMERA:
                    mMediaType = MEDIA_TYPE_IMAGE;
                    pickFromCamera(viewController);
                    break;
                case VIDEO_FROM_GALLERY:
                    mMediaType = MEDIA_TYPE_VIDEO;
                    pickFromGallery(viewController);
                    break;
                case VIDEO_FROM_CAMERA:
                    mMediaType = MEDIA_TYPE_VIDEO;
                    pickFromCamera(viewController);
                    break;
            }
        } else {
            result = super.onClickDialog(viewController, dialogFragment, which);
        }
        return result;
    }

    @Override
    public void onPermissionGranted(ViewController viewController, String permission) {
        super.onPermissionGranted(viewController, permission);
        // Resumes the interrupted pick after a grant, only on SDK levels above JELLY_BEAN. The
        // permission name decides gallery or camera, and mMediaType still holds the choice made in
        // onClickDialog.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                pickFromGalleryInner(viewController);
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                pickFromCameraInner(viewController);
            }
        }
    }

    @Override
    public void onPermissionDenied(ViewController viewController, String permission) {
        super.onPermissionDenied(viewController, permission);
        // After a denial, a false rationale result means the system will not prompt again, so a
        // dialog pointing to settings is shown instead. This applies only to the two permissions
        // this class requests.
        if ((Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.CAMERA.equals(permission))
                && !ActivityCompat.shouldShowRequestPermissionRationale(
                viewController.getActivity(),
                permission)) {
            String message = Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ?
                    viewController.getContext().getString(R.string.dlg_request_permission_external_storage_in_settings) :
                    viewController.getContext().getString(R.string.dlg_request_permission_camera_in_settings);
            viewController.showDialog(134217729, DLG_OPEN_PERMISSION_SETTING,
                    viewController.getContext().getString(R.string.dlg_request_permission_title),
                    message,
                    viewController.getContext().getString(R.string.dlg_request_permission_btn_settings),
                    viewController.getContext().getString(android.R.string.cancel));
        }
    }

    /**
     * Entry point; the chosen option comes back through onClickDialog with the DLG_SELECT_RESOURCE
     * tag.
     */
    public void pick(FragmentManager fragmentManager) {
        new SelectResourceDialog().show(fragmentManager, DLG_SELECT_RESOURCE);
    }

    /**
     * Select file(picture or video) from SDCard Start Activity for pick Image or Video File from
     * External  Storage
     *
     * @param viewController fragment that can throw start/cancel Activity for Result
     */
    public void pickFromGallery(ViewController viewController) {
        // When the permission is missing, the request result returns through onPermissionGranted
        // or onPermissionDenied.
        if (checkPermission(viewController.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            pickFromGalleryInner(viewController);
        } else {
            viewController.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RequestCodes.REQUEST_PERMISSION);
        }
    }

    /**
     * Open default camera app for make  photo or video
     *
     * @param viewController fragment that can throw start/cancel Activity for Result
     */
    public void pickFromCamera(ViewController viewController) {
        if (checkPermission(viewController.getContext(), Manifest.permission.CAMERA)) {
            pickFromCameraInner(viewController);
        } else {
            viewController.requestPermissions(new String[]{Manifest.permission.CAMERA}, RequestCodes.REQUEST_PERMISSION);
        }
    }

    /**
     * Select file(picture or video) from SDCard Start Activity for pick Image or Video File from
     * External  Storage
     *
     * @param viewController fragment that can throw start/cancel Activity for Result
     */
    private void pickFromGalleryInner(ViewController viewController) {
        // Opens an ACTION_GET_CONTENT chooser; the request code tells onActivityResult whether an
        // image or a video was asked for.
        Intent intent = new Intent();
        switch (mMediaType) {
            case MEDIA_TYPE_IMAGE:
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                viewController.startActivityForResult(Intent.createChooser(intent, "Select Picture"), RequestCodes.REQUEST_PICK_IMAGE);
                break;
            case MEDIA_TYPE_VIDEO:
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                viewController.startActivityForResult(Intent.createChooser(intent, "Select Video file"), RequestCodes.REQUEST_PICK_VIDEO_FILE);
                break;
        }
    }

    /**
     * Open default camera app for make  photo or video
     *
     * @param viewController fragment that can throw start/cancel Activity for Result
     */
    private void pickFromCameraInner(ViewController viewController) {
        // A fresh file is made for each capture, so an earlier capture file is not overwritten.
        mCameraOutFile = getTempImageFile();
        Intent intent = null;
        switch (mMediaType) {
            case MEDIA_TYPE_IMAGE:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                break;
            case MEDIA_TYPE_VIDEO:
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                break;
        }

        if (intent != null) {
            // If no temp file could be created, the camera starts without EXTRA_OUTPUT, and the
            // later result finds mCameraOutFile null and reports onFilePickError.
            if (mCameraOutFile != null) {
                // The camera app gets a content URI from the file provider plus read and write
                // grant flags, since it cannot write into this app's private files directory
                // directly.
                Uri outFileUri = HonkioFileProvider.getUriForFile(getContext(), mCameraOutFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            viewController.startActivityForResult(intent, RequestCodes.REQUEST_PICK_CAMERA);
        }
    }

    private File getTempImageFile() {
        // Names follow prefix plus yyyyMMdd_HHmmss plus underscore; createTempFile then adds
        // random characters before the suffix, so two files made in the same second still differ.
        String prefixFileName = mMediaType == MEDIA_TYPE_IMAGE ? "JPEG_" : "VID_";
        String suffixFileName = mMediaType == MEDIA_TYPE_IMAGE ? ".jpg" : ".mp4";

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = prefixFileName + timeStamp + "_";
        // Files go under the app's private files directory; mkdirs creates temp_images when absent
        // and leaves an existing one as it is.
        File storageDir = new File(getContext().getFilesDir(), "temp_images/");
        storageDir.mkdirs();

        File image = null;
        try {
            image = File.createTempFile(imageFileName, suffixFileName, storageDir);
        } catch (IOException ex) {
            Log.d("MyCameraApp", "failed to create temp file");
            ex.printStackTrace();
        }
        // Returns null when creation fails; callers treat that as no target or as a failed copy.
        return image;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream, and closes both streams
     * in every case. It returns true only when the whole copy ran without an exception; a null
     * stream or a null target is caught and gives false.
     */
    private static boolean copy(InputStream inStream, File targetFile) {
        OutputStream outStream = null;

        boolean result = false;

        try {
            outStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Check set permission
     *
     * @param context    fragment Context
     * @param permission Manifest.permission static variable
     * @return whether permission is set
     */
    protected boolean checkPermission(Context context, String permission) {
        // Below JELLY_BEAN the check is skipped and the permission counts as granted.
        boolean isSet = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            isSet = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            // Before M permissions are granted at install time, so a missing one cannot be
            // requested and this throws. From M it returns false and the caller requests it at
            // runtime.
            if (!isSet && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                throw new SecurityException("Permission denied (missing " + permission + " permission?)");
            }
        }
        return isSet;
    }


}
