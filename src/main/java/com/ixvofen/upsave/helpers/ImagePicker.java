package com.ixvofen.upsave.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixvofen.upsave.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

/**
 * Opens a single-image gallery picker, asking for storage read permission first when needed. The
 * host activity must forward onRequestPermissionsResult here, or a picker deferred for permission
 * never opens.
 */
public class ImagePicker {

    Activity activity;
    /**
     * Request code used for the permission prompt; onRequestPermissionsResult reacts only to this
     * value.
     */
    static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 254;
    boolean showPicker = false;
    int requestCode;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * requestCode goes to the picker's forResult, so the chosen image comes back in the activity's
     * onActivityResult under that code.
     */
    public void openPicker(int requestCode) {


        if (checkPermission(activity)) {
            Matisse.from(activity)
                    .choose(MimeType.ofImage()) // Choose photo only
                    .countable(false)
                    .maxSelectable(1)
                    .showPreview(false)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .imageEngine(new GlideEngine())
                    .forResult(requestCode);
        } else {
            // remember the request so the picker opens once permission is granted
            showPicker = true;
            this.requestCode = requestCode;
            return;
        }

    }


//Check for permission
    public static boolean checkPermission(final Activity activity) {
        // Returns true only if permission is already granted. Otherwise it starts an asynchronous
        // request, through an explanation dialog when the system asks for one, and returns false
        // at once; the outcome arrives later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                new AlertDialog.Builder(activity)
                        .setTitle(R.string.import_media_permission_dialog_title)
                        .setMessage(R.string.import_media_permission_dialog_content)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the OK button asks again; dismissing the dialog leaves the
                                // picker deferred with no request made.
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                            }
                        })
                        .create().show();


            } else {

                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Opens the deferred picker with the saved request code once permission is granted; a denial
     * or a cancelled prompt opens nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case ImagePicker.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, open the picker if it was requested
                    if (showPicker) openPicker(this.requestCode);
                }
                return;
            }
        }
    }
}
