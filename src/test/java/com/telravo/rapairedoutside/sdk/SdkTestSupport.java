/*
 * Static helpers for Robolectric tests: reaching the application, preparing the device, resetting
 * the click throttle, reading the latest toast, making repeatable test images, advancing the main
 * looper, pressing dialog buttons and answering a permission request. Images go from noise to jpeg
 * bytes and, when a file is needed, through writeJpeg. Helpers that read a toast or dialog run the
 * main looper first, so work the app posted is done before they look. JpegCamera, when a test
 * installs it as the Camera shadow, records the camera whose preview started and answers
 * takePicture with a JPEG frame.
 */
package com.telravo.rapairedoutside.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telravo.base.util.ThrottleUtils;

import com.yanzhenjie.permission.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

/** Device set-up and user actions shared by the camera and album tests. */
public final class SdkTestSupport {

    /** Robolectric's camera, handing the shutter a real 1280x960 JPEG frame as its sensor would. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so it keeps the most recently previewed camera across tests until another
         * preview replaces it.
         */
        public static Camera last;
        @RealObject
        private Camera real;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            last = real;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called, synchronously, with quality-100 noise. The shutter
            // and raw callbacks are ignored, and a null jpeg callback would throw.
            jpeg.onPictureTaken(jpeg(noise(1280, 960), 100), real);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device with shared storage and all-files access on, and the given runtime permissions. */
    public static void device(String... granted) {
        // Maps the process uid to the app's own package, so lookups by uid, such as app-op checks,
        // resolve to this app.
        shadowOf(app().getPackageManager()).setPackagesForUid(Process.myUid(), app().getPackageName());
        ShadowEnvironment.addExternalDir("sdcard");
        // With no arguments nothing is granted, which the upgrade test relies on.
        shadowOf(app()).grantPermissions(granted);
        clearClickTime();
    }

    /** The clock restarts with each test, so a click time left by an earlier test is cleared. */
    public static void clearClickTime() {
        // Writes the throttle's static field by name through reflection, so renaming that field
        // breaks this reset at run time.
        ReflectionHelpers.setStaticField(ThrottleUtils.class, "lastClickTime", 0L);
    }

    public static String lastToast() {
        // Idles first so that a toast posted to the main looper has been shown. If there is none,
        // getLatestToast returns null and the chain throws, which callers polling for a toast
        // catch.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    public static Bitmap noise(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Seeding with the width makes images repeatable: the same size always gives the same
        // pixels.
        Random random = new Random(width);
        int[] pixels = new int[width * height];
        // OR-ing in 0xFF000000 sets full alpha on every pixel, since JPEG stores no alpha.
        for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt() | 0xFF000000;
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static byte[] jpeg(Bitmap bitmap, int quality) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Quality is the 0 to 100 JPEG quality that Bitmap.compress takes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static File writeJpeg(File file, Bitmap bitmap, long lastModified) throws Exception {
        // A path with no parent makes getParentFile return null, and this line throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(bitmap, 90));
        }
        // Set after the stream closes, because writing updates the modification time.
        file.setLastModified(lastModified);
        return file;
    }

    /** Lets time pass on the main looper's clock (click throttles count it). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Presses a button of the latest dialog built on AlertDialog (MessageDialog). */
    public static AlertDialog pressDialog(int which) {
        // Idles before so the dialog exists, and after so whatever the button's handler posted has
        // run. The cast fails if the latest dialog is not this AlertDialog type.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    public static AlertDialog confirm() {
        return pressDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** The user answers the system permission request that AndPermission raised from the screen. */
    public static void answerPermissions(Activity screen, boolean grant) {
        // Order matters: each getNextStartedActivity call takes the oldest pending intent. The
        // first PermissionActivity is created and dropped, and the second is the one whose runtime
        // request gets answered.
        Intent rationaleCheck = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(PermissionActivity.class, rationaleCheck).create();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, shadowOf(screen).getNextStartedActivity()).create().get();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Every requested permission gets the same outcome.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow app before delivering the result lets the app's later permission
        // checks agree with the answer.
        if (grant) shadowOf(app()).grantPermissions(asked);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked, results);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
