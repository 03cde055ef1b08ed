/*
 * Drives CameraActivity end to end under Robolectric, starting it through PhotoNavigator from a
 * plain host activity and then pressing its views. setUp registers two cameras and turns location
 * on, so every test begins with a back and a front camera and location enabled. open picks up the
 * intent the host started and builds the activity from it. shoot presses the shutter and then
 * waits for the on-screen count, because the count updates asynchronously. The tests cover the
 * permission prompts, the saved files and their EXIF, the shot cap, flash, switching cameras,
 * focus and zoom, restarting the preview, overlapping shots and the review dialog.
 */
package com.telravo.rapairedoutside.sdk.camera;

import static com.telravo.base.net.Await.until;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telravo.rapairedoutside.sdk.R;
import com.telravo.rapairedoutside.sdk.SdkTestSupport.JpegCamera;
import com.telravo.rapairedoutside.sdk.base.ExifLocationUtil;
import com.telravo.rapairedoutside.sdk.camera.dialog.ImageBrowserDialog;
import com.telravo.rapairedoutside.sdk.photos.PhotoNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Native graphics mode gives real bitmap decoding and pixel reads, which the width and
 * corner-pixel checks depend on. JpegCamera is installed as the camera shadow for every test in
 * the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public class CameraActivityTest {
    /**
     * These are camera, coarse location and storage. Tests that pass them to device skip the
     * rationale dialog and the permission answers that the single-mode test walks through.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Kept so that tests can switch location off and on and feed a fix through its shadow.
     */
    private LocationManager locationManager;
    /**
     * Launches CameraActivity; its shadow records the started intent that open consumes.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Ids 0 and 1 get facing values 0 (back) and 1 (front), which gives tv_change a second
        // camera to switch to.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            // The back sensor sits at 90 degrees and the front at 270. The tap-to-focus test
            // relies on these values when it expects a turned focus area and a mirrored one.
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Location starts enabled; only the single-mode test switches it off, to check that the
        // shutter refuses.
        shadowOf(locationManager).setLocationEnabled(true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Asserts the request code of the launch and builds the activity from that exact intent, so
     * the extras PhotoNavigator set reach it. Each call consumes one queued intent from the host.
     */
    private CameraActivity open(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
    }

    /**
     * count is the running total shown in tv_picture_num, not the number of shots added, so the
     * second call in a test passes 2.
     */
    private static void shoot(CameraActivity camera, int count) throws InterruptedException {
        camera.findViewById(R.id.tv_take).performClick();
        TextView number = camera.findViewById(R.id.tv_picture_num);
        until(() -> String.valueOf(count).equals(number.getText().toString()));
    }

    @Test
    public void singleModeAsksForPermissionsThenSavesEachShotAsJpegInTheFolder() throws Exception {
        // No permissions are passed here, and the flow below expects the activity to ask for each
        // one in turn.
        device();
        AppOpsManager appOps = app().getSystemService(AppOpsManager.class);
        // All-files access starts as denied, so the activity's first step is to open the system
        // settings screen for it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        File folder = new File(app().getFilesDir(), "order1");
        folder.mkdirs();
        new PhotoNavigator().startCameraWithPath(host, folder.getPath());
        CameraActivity camera = open(99);

        ShadowActivity.IntentForResult settings = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // Access is granted before the result is delivered, so the activity sees it on return and
        // moves on to the camera rationale.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(camera).receiveResult(settings.intent, Activity.RESULT_OK, null);
        TextView rationale = confirm().findViewById(android.R.id.message);
        assertTrue(rationale.getText().toString().contains("访问您的相机"));
        answerPermissions(camera, true);

        // With location off, the shutter only shows a toast and writes no file; the final count of
        // two files confirms this.
        shadowOf(locationManager).setLocationEnabled(false);
        camera.findViewById(R.id.tv_take).performClick();
        assertEquals("请开启定位！", lastToast());
        shadowOf(locationManager).setLocationEnabled(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // Every saved shot is checked against this fix, latitude 31.2304 and longitude 121.4737.
        shadowOf(locationManager).simulateLocation(fix);
        shoot(camera, 1);
        shoot(camera, 2);

        // Only the two shots are in the folder. Each is scaled to 960 pixels wide, carries Make
        // starting "longitude,latitude," and reads back 31.2304 as its title through
        // ExifLocationUtil.
        File[] shots = folder.listFiles();
        assertEquals(2, shots.length);
        for (File shot : shots) {
            assertTrue(shot.getName().endsWith(".jpg"));
            assertEquals(960, BitmapFactory.decodeFile(shot.getPath()).getWidth());
            assertTrue(new ExifInterface(shot.getPath()).getAttribute("Make").startsWith("121.4737,31.2304,"));
            assertEquals("31.2304", ExifLocationUtil.loadLocation(shot.getPath()).getTitle());
        }
        // In single mode, back finishes with RESULT_CANCELED and no result list.
        camera.findViewById(R.id.tv_back).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void multiModeReturnsTheShotsNewestFirstAndStopsAtTheCap() throws Exception {
        device(ALL);
        // The cap of two set here shows up in the refusal toast after a third press.
        new PhotoNavigator().startCamera(host, 2, 2);
        CameraActivity camera = open(1);
        shoot(camera, 1);
        shoot(camera, 2);
        // A press past the cap takes no shot and shows a toast naming the limit of 2.
        camera.findViewById(R.id.tv_take).performClick();
        assertEquals("最多可拍摄2张", lastToast());

        // In this mode, back returns result code 1 with imageType 1 and the paths under "Images",
        // unlike single mode's RESULT_CANCELED.
        camera.onBackPressed();
        assertEquals(1, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(1, result.getIntExtra("imageType", 0));
        ArrayList<String> images = result.getStringArrayListExtra("Images");
        assertEquals(2, images.size());
        // The first path compares greater than the second, so the list is in descending name
        // order.
        assertTrue(images.get(0).compareTo(images.get(1)) > 0);
        for (String image : images) {
            // Multi mode writes into CameraManager's image directory rather than a caller's
            // folder.
            assertEquals(CameraManager.getImageDir(app()), new File(image).getParent());
        }
    }

    /**
     * Builds a two-pointer ACTION_MOVE with pointer ids 0 and 1 at x 100 and 100 + spread, both at
     * y 0. Sending it with a growing spread reads as fingers moving apart.
     */
    private static MotionEvent pinch(float spread) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[1].x = 100 + spread;
        // Only the pointer count of 2 and the positions matter here; precision is 1 and the
        // device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void controlsSwitchFlashAndCameraFocusZoomAndShowTheLastShot() throws Exception {
        device(ALL);
        new PhotoNavigator().startCameraWithPath(host, app().getFilesDir().getPath());
        CameraActivity camera = open(99);
        View flash = camera.findViewById(R.id.tv_flash);
        // The first click turns flash on and the second turns it off, each read back from the
        // camera's parameters.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, JpegCamera.last.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, JpegCamera.last.getParameters().getFlashMode());

        // Switching to camera 1 hides the flash button, and switching back to 0 shows it again.
        camera.findViewById(R.id.tv_change).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, flash.getVisibility());
        camera.findViewById(R.id.tv_change).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, flash.getVisibility());

        View surface = camera.findViewById(R.id.surfaceView);
        // A down at (60, 80) on the preview shows the focus marker and requests autofocus.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 80, 0));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.tv_focus).getVisibility());
        assertTrue(shadowOf(JpegCamera.last).hasRequestedAutoFocus());

        // The zoom keys are set as raw parameters, max 10 and current 0, so the pinch has a range
        // to move in.
        Camera.Parameters zoomable = JpegCamera.last.getParameters();
        zoomable.set("zoom-supported", "true");
        zoomable.set("max-zoom", "10");
        zoomable.set("zoom", "0");
        JpegCamera.last.setParameters(zoomable);
        // The spread grows from 100 to 120 between the two moves, and the zoom must step from 0 to
        // exactly 1.
        surface.dispatchTouchEvent(pinch(100));
        surface.dispatchTouchEvent(pinch(120));
        assertEquals(1, JpegCamera.last.getParameters().getZoom());

        // The last-shot area stays hidden until a first shot exists.
        assertEquals(View.GONE, camera.findViewById(R.id.layout_picture).getVisibility());
        shoot(camera, 1);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_picture).getVisibility());
    }

    /**
     * The returned rect is in the Camera API's sensor coordinates, -1000 to 1000 on each axis.
     */
    private static Rect focusAreaAfterTap(View surface, float x, float y) {
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        return JpegCamera.last.getParameters().getFocusAreas().get(0).rect;
    }

    @Test
    public void tapFocusesTheSensorRegionUnderTheFingerOnTheTurnedAndTheMirroredCamera() throws Exception {
        device(ALL);
        new PhotoNavigator().startCameraWithPath(host, app().getFilesDir().getPath());
        CameraActivity camera = open(99);
        View surface = camera.findViewById(R.id.surfaceView);
        // Portrait: the back sensor (orientation 90) is turned a quarter, so the preview's top is
        // its left edge; the front sensor is mirrored as well.
        Rect back = focusAreaAfterTap(surface, surface.getWidth() / 2f, 60);
        // A tap at the top middle of the preview maps to the negative x side of the back sensor,
        // with x below -500 and |y| at most 50.
        assertTrue(back.toString(), back.centerX() < -500 && Math.abs(back.centerY()) <= 50);
        camera.findViewById(R.id.tv_change).performClick();
        // After the switch, the same tap lands on the positive x side, the mirror image of the
        // back result.
        Rect front = focusAreaAfterTap(surface, surface.getWidth() / 2f, 60);
        assertTrue(front.toString(), front.centerX() > 500 && Math.abs(front.centerY()) <= 50);
    }

    @Test
    public void previewRestartsWhenTheSurfaceReturnsAfterTheCameraWasReleased() {
        device(ALL);
        // The manager is built directly, without an activity. The surface is marked ready, the
        // preview starts, the camera is released, and then the surface is reported as created
        // again. The manager must leave the released state, and the camera now held must be
        // previewing.
        CameraManager manager = new CameraManager(app());
        SurfaceHolder holder = new SurfaceView(app()).getHolder();
        manager.setSurfaceReady(true);
        manager.startPreview(holder);
        manager.releaseCamera();
        manager.surfaceCreated(holder);
        assertFalse(manager.isReleased());
        assertTrue(shadowOf(JpegCamera.last).isPreviewing());
    }

    /** Mean red difference over the top-left 40x40 pixels, away from the watermark. */
    private static double cornerDifference(File a, File b) {
        // Heights are asserted equal first, so a size mismatch fails here instead of comparing
        // unrelated pixels.
        Bitmap first = BitmapFactory.decodeFile(a.getPath()), second = BitmapFactory.decodeFile(b.getPath());
        assertEquals(first.getHeight(), second.getHeight());
        double sum = 0;
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) sum += Math.abs(Color.red(first.getPixel(x, y)) - Color.red(second.getPixel(x, y)));
        }
        // 1600 is the number of pixels in the 40 by 40 block, so the result is a mean on the 0 to
        // 255 red scale.
        return sum / 1600;
    }

    @Test
    public void shotsTakenWhileTheLastIsStillProcessedKeepTheirOwnFrameAndCamera() throws Exception {
        device(ALL);
        File folder = new File(app().getFilesDir(), "busy");
        folder.mkdirs();
        new PhotoNavigator().startCameraWithPath(host, folder.getPath());
        CameraActivity camera = open(99);
        shoot(camera, 1);
        CountDownLatch busy = new CountDownLatch(1);
        // The activity's background handler is reached by reflection. The task posted to it waits
        // on the latch, which holds any later work on that handler behind it until countDown.
        Handler background = ReflectionHelpers.callInstanceMethod(camera, "getBackgroundHandler");
        background.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // While the handler is held, the second shot is taken on the back camera, then the camera
        // is switched to the front and a third shot is taken.
        camera.findViewById(R.id.tv_take).performClick();
        camera.findViewById(R.id.tv_change).performClick();
        camera.findViewById(R.id.tv_take).performClick();
        // Opening the latch lets the held work run, and the count must then reach 3.
        busy.countDown();
        TextView number = camera.findViewById(R.id.tv_picture_num);
        until(() -> "3".equals(number.getText().toString()));

        File[] shots = folder.listFiles();
        // In name order, the first two shots (both back camera) differ by under 5 in the corner,
        // while the third (front camera) differs by over 20. So each shot kept the frame and
        // camera it was taken with.
        Arrays.sort(shots);
        assertTrue(cornerDifference(shots[0], shots[1]) < 5);
        assertTrue(cornerDifference(shots[0], shots[2]) > 20);
    }

    @Test
    public void reviewShowsIndexPagesAndDeletesAfterConfirm() throws Exception {
        device(ALL);
        File folder = new File(app().getFilesDir(), "review");
        folder.mkdirs();
        new PhotoNavigator().startCameraWithPath(host, folder.getPath());
        CameraActivity camera = open(99);
        shoot(camera, 1);
        shoot(camera, 2);

        // Tapping the thumbnail opens ImageBrowserDialog over both shots, starting at 1/2; moving
        // the pager to page 1 changes the index to 2/2.
        camera.findViewById(R.id.iv_picture).performClick();
        ImageBrowserDialog review = (ImageBrowserDialog) ShadowDialog.getLatestDialog();
        TextView index = review.findViewById(R.id.tv_image_index);
        assertEquals("1/2", index.getText().toString());
        ((android.support.v4.view.ViewPager) review.findViewById(R.id.vp_images)).setCurrentItem(1);
        assertEquals("2/2", index.getText().toString());

        // Delete removes nothing until the confirm dialog is accepted. After that, one file is
        // left and both the index and the pager shrink to a single page.
        review.findViewById(R.id.tv_delete).performClick();
        assertEquals(2, folder.list().length);
        confirm();
        assertEquals(1, folder.list().length);
        assertEquals("1/1", index.getText().toString());
        assertEquals(1, ((ViewGroup) review.findViewById(R.id.vp_images)).getChildCount());
        // Closing the dialog brings the count on the camera screen down to 1.
        review.findViewById(R.id.tv_back).performClick();
        TextView number = camera.findViewById(R.id.tv_picture_num);
        until(() -> "1".equals(number.getText().toString()));
    }

    @Test
    public void reviewHandsPhotoTapsToTheCallersListener() throws Exception {
        File shot = writeJpeg(new File(app().getFilesDir(), "tap.jpg"), noise(320, 240), 0);
        List<View> tapped = new ArrayList<>();
        // The dialog is opened directly, with a listener that records each view reported as
        // tapped.
        ImageBrowserDialog review = new ImageBrowserDialog(host, new ArrayList<>(Arrays.asList(shot.getPath())), (view, x, y) -> tapped.add(view));
        review.show();
        ViewGroup pager = review.findViewById(R.id.vp_images);
        // Pages load asynchronously, so the test waits until the single page exists and has a
        // drawable.
        until(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        ImageView photo = (ImageView) pager.getChildAt(0);
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // A single tap is only reported once the double-tap timeout passes without a second tap,
        // so the clock runs past it before the check.
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 100);
        assertEquals(Arrays.asList((View) photo), tapped);
    }
}
