/*
 * Builds explicit intents that open the photo outline screen or the camera screen, putting each
 * screen's options into extras under that screen's own keys. Three of the four launches ask for a
 * result: request code 1 for the outline picker and the counted camera, 99 for the folder camera.
 */
package com.telravo.rapairedoutside.sdk.photos;

import android.app.Activity;
import android.content.Intent;

import com.telravo.rapairedoutside.sdk.camera.CameraActivity;

import java.util.ArrayList;

public class PhotoNavigator {

    public void startPhotoOutline(Activity source) {
        Intent intent = new Intent(source, PhotoOutlineActivity.class);
        source.startActivity(intent);
    }

    public void startPhotoOutlineForResult(Activity source, int type, int number, ArrayList<String> selectedPaths) {
        Intent intent = new Intent(source, PhotoOutlineActivity.class);
        intent.putExtra(PhotoOutlineActivity.EXTRA_ACTIVITY_TYPE, type);
        intent.putExtra(PhotoOutlineActivity.EXTRA_ACTIVITY_NUMBER, number);
        intent.putStringArrayListExtra(PhotoOutlineActivity.EXTRA_ACTIVITY_CHOOSE_IMAGE, selectedPaths);
        source.startActivityForResult(intent, 1);
    }

    public void startCamera(Activity activity, int type, int maxCount) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(CameraActivity.activityTypeKey, type);
        intent.putExtra(CameraActivity.maxCountKey, maxCount);
        activity.startActivityForResult(intent, 1);
    }

    public void startCameraWithPath(Activity activity, String path) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(CameraActivity.imageFolderKey, path);
        // Request code 99 lets the caller tell this folder-targeted capture apart from the other
        // two result launches, which both use 1.
        activity.startActivityForResult(intent, 99);
    }


}
