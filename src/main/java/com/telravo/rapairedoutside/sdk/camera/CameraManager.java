/*
 * Drives the legacy android.hardware.Camera API to open the back or front camera, show a preview
 * on a SurfaceHolder, take JPEG pictures, zoom, and focus on a tapped point. The constructor scans
 * the cameras and starts on the back one with flash off. startPreview, called directly or from the
 * surface callbacks once surfaceReady is set, opens the current camera; configurePreview then sets
 * orientation, sizes, focus and flash and starts the preview. takePicture may run one auto-focus
 * pass, then capturePhoto restarts the preview and hands the JPEG bytes to the PictureCallback.
 * The camera handle, the previewing flag, the stored holder, flashMode and focusDone are shared
 * across these calls.
 */
package com.telravo.rapairedoutside.sdk.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.telravo.base.util.AppInfo;
import com.telravo.base.util.DensityUtil;
import com.telravo.base.util.FileUtil;
import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraManager implements SurfaceHolder.Callback {
    /**
     * Null whenever no camera is held; openCamera, releaseCamera and isReleased all key off this.
     */
    private Camera camera = null;
    /**
     * Gates the surface callbacks: surfaceCreated and surfaceChanged start a preview only while
     * this is true.
     */
    private boolean surfaceReady = false;
    /**
     * Set true only after startPreview succeeds inside configurePreview, and cleared by
     * stopPreview and releaseCamera; startPreview does nothing while it is true.
     */
    private boolean previewing;
    /**
     * Holder remembered by startPreview and reused by switchCamera and after each JPEG capture to
     * restart the preview.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Counts configurePreview attempts: reset to 1 on a fresh start and raised on a retry, so a
     * checked failure is retried at most once.
     */
    private int previewRetryCount = 1;
    /**
     * When null, chooseSize reads the screen size from DensityUtil on each call.
     */
    private Point screenResolution;
    private Context context;
    private PictureCallback pictureCallback;
    private int cameraCount;
    private int backCameraId;
    private int frontCameraId;
    private int backOrientation;
    private int frontOrientation;
    /**
     * 2 selects the back camera and 1 the front; initCameras sets 2 and switchCamera flips between
     * the two.
     */
    private int facingState;
    /**
     * Degrees the preview is turned by, set in configurePreview; buildFocusArea turns taps back.
     */
    private int displayOrientation;
    /**
     * Flash mode wanted for captures; pushed to the camera by configurePreview and applyFlashMode
     * only when the camera lists auto flash.
     */
    private String flashMode;
    private FocusCallback focusCallback;
    /**
     * True once a tap focus has reported back; takePicture then skips its own focus pass unless
     * flash or torch is on.
     */
    private boolean focusDone;

    /**
     * Bound of the camera focus coordinate space, which runs from -1000 to 1000 on each axis.
     */
    private static final int MAX_COORDINATE = 1000;

    public boolean getSurfaceReady() {
        return this.surfaceReady;
    }

    public void setSurfaceReady(boolean surfaceReady) {
        this.surfaceReady = surfaceReady;
    }

    public CameraManager(Context context) {
        this.context = context;
        this.initCameras();
        this.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Returns the images folder under the app storage path, falling back to FileUtil's
     * context-based folder when the first call returns null.
     */
    public static String getImageDir(Context context) {
        File dir = FileUtil.getOrCreateDir(AppInfo.getStoragePath(context) + "/images");
        if (dir == null) {
            dir = FileUtil.getOrCreateDir(context, "images");
        }
        return dir.getPath();
    }

    /**
     * Same lookup as getImageDir for the temp folder, with the same fallback.
     */
    public static String getTempDir(Context context) {
        File dir = FileUtil.getOrCreateDir(AppInfo.getStoragePath(context) + "/temp");
        if (dir == null) {
            dir = FileUtil.getOrCreateDir(context, "temp");
        }
        return dir.getPath();
    }

    /**
     * Records the id and sensor orientation for each facing, then selects the back camera.
     */
    private void initCameras() {
        this.cameraCount = Camera.getNumberOfCameras();

        for(int i = 0; i < this.cameraCount; ++i) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            // When several cameras share a facing, the highest id wins. With none, the id stays 0.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.backCameraId = i;
                this.backOrientation = cameraInfo.orientation;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                this.frontCameraId = i;
                this.frontOrientation = cameraInfo.orientation;
            }
        }

        this.facingState = 2;
    }

    /**
     * Returns false when the open fails. If a camera is already held, openCamera returns true
     * without opening another, whichever facing that camera has.
     */
    public boolean openCurrentCamera() {
        return this.facingState == 2 ? this.openCamera(this.backCameraId) : this.openCamera(this.frontCameraId);
    }

    public boolean isFrontCamera() {
        return this.facingState == 1;
    }

    /**
     * Camera.open throws when the camera is busy or absent; the exception is printed and the null
     * check turns it into false. cameraId is ignored when a camera is already held.
     */
    public boolean openCamera(int cameraId) {
        if (camera == null) {
            try {
                this.camera = Camera.open(cameraId);
                OcftLogger.info("打开相机成功！");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.camera == null) {
                OcftLogger.info("打开相机失败！");
                return false;
            }
        } else {
            OcftLogger.info("相机已存在");
        }
        return true;
    }

    /**
     * The current camera must be released before the facing flips, because openCamera leaves an
     * existing camera alone. The preview restarts on the stored holder only if the new camera
     * opens; a null holder makes startPreview do nothing.
     */
    public void switchCamera() {
        this.stopPreview();
        this.releaseCamera();
        this.facingState = this.facingState == 2 ? 1 : 2;
        if (this.openCurrentCamera()) {
            this.startPreview(this.surfaceHolder);
        }

    }

    /**
     * Errors from stopPreview or release are printed, and the fields are reset either way so a
     * later open is not blocked.
     */
    public void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
                this.camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.camera = null;
            this.previewing = false;
        }

    }

    public boolean isReleased() {
        return this.camera == null;
    }

    /**
     * Sensor orientation of the facing currently selected.
     */
    private int getCameraOrientation() {
        return this.facingState == 2 ? this.backOrientation : this.frontOrientation;
    }

    /**
     * Maps the display rotation constant to degrees; any other value leaves 0.
     */
    private int getDisplayRotation() {
        int degrees = 0;
        WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch(rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
        }
        return degrees;
    }

    /**
     * reStartCamera is true only for the internal retry below; outside callers pass false through
     * startPreview.
     */
    public void configurePreview(SurfaceHolder holder, boolean reStartCamera) {
        if (reStartCamera) {
            ++this.previewRetryCount;
        } else {
            this.previewRetryCount = 1;
        }

        try {
            // If no camera opens, nothing is configured and previewing stays false.
            if (this.openCurrentCamera()) {
                int displayOrientation;
                // Front preview is mirrored, so its angle is negated after adding the rotation.
                // Example: front sensor at 270 with display rotation 0 gives 270, then
                // (360-270)%360 = 90. Back sensor at 90 gives (90-0+360)%360 = 90 in portrait and
                // (90-90+360)%360 = 0 at rotation 90.
                if (this.facingState == 1) {
                    displayOrientation = (this.getCameraOrientation() + this.getDisplayRotation()) % 360;
                    displayOrientation = (360 - displayOrientation) % 360;
                } else {
                    displayOrientation = (getCameraOrientation() - getDisplayRotation() + 360) % 360;
                }

                this.camera.setDisplayOrientation(displayOrientation);
                this.displayOrientation = displayOrientation;
                Camera.Parameters parameters = this.camera.getParameters();
                // Preview and picture sizes are picked separately; the preview search also drops
                // sizes far larger than the screen.
                Camera.Size previewSize = this.chooseSize(parameters, true);
                Camera.Size pictureSize = this.chooseSize(parameters, false);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                // Auto focus is set first and then replaced by continuous-picture focus below when
                // that mode is listed.
                if (this.supportsAutoFocus(parameters)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                // The stored flash mode is applied only when auto flash is listed, even if the
                // stored mode is on or off.
                if (this.supportsAutoFlash(parameters)) {
                    parameters.setFlashMode(this.flashMode);
                }

                // 100 is the top of the JPEG quality range.
                parameters.setJpegQuality(100);

                //连续自动对焦
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                if(supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                // Parameters must be applied before the display is attached and the preview
                // started.
                this.camera.setParameters(parameters);
                this.camera.setPreviewDisplay(holder);
                this.camera.startPreview();
                this.previewing = true;
            }
        } catch (RuntimeException e) {
            OcftLogger.error("Error starting camera preview: " + e.getMessage());
            this.releaseCamera();
        } catch (Exception e) {
            OcftLogger.error("Error starting camera preview: " + e.getMessage());
            this.releaseCamera();
            // A first attempt has count 1, which is below 2, so it retries with reStartCamera true
            // and the count becomes 2; a second failure sees 2 and stops.
            if (this.openCurrentCamera() && this.previewRetryCount < 2) {
                this.configurePreview(holder, true);
            }
        }

    }

    /**
     * Ignored while previewing or with a null holder; otherwise the holder is kept for later
     * restarts.
     */
    public void startPreview(SurfaceHolder holder) {
        OcftLogger.info("startPreview");
        if (!this.previewing && holder != null) {
            this.surfaceHolder = holder;
            this.configurePreview(holder, false);
        }
    }

    /**
     * Stops frames but keeps the camera open.
     */
    public void stopPreview() {
        if (this.camera != null) {
            this.camera.stopPreview();
            this.previewing = false;
        }

    }

    /**
     * With refocus false, capture happens at once. With refocus true and auto focus listed, one
     * focus pass runs first when no tap focus is recorded or when flash or torch is on.
     */
    public void takePicture(boolean refocus) {
        try {
            OcftLogger.info("takePicture");
            if (this.camera != null && this.pictureCallback != null) {
                this.applyFlashMode();
                if ((!this.focusDone || this.isFlashOn() || this.isTorchOn()) && this.supportsAutoFocus(this.camera.getParameters()) && refocus) {
                    OcftLogger.info("takePicture 2, cancelAutoFocus first");
                    this.camera.cancelAutoFocus();
                    Camera.Parameters parameters = this.camera.getParameters();
                    // Forces single auto focus for this pass, replacing the continuous mode
                    // configurePreview may have set.
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    this.camera.setParameters(parameters);
                    this.camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            OcftLogger.info("takePicture,onAutoFocus ,b=" + success);
                            // The capture starts whether or not focus succeeded; onFocusFailed is
                            // reported afterwards.
                            CameraManager.this.capturePhoto(camera);
                            if (!success) {
                                CameraManager.this.pictureCallback.onFocusFailed();
                            }

                        }
                    });
                } else {
                    OcftLogger.info("takePicture 2, no focus");
                    this.capturePhoto(this.camera);
                    // Clearing focusDone means the next refocusing capture focuses again unless
                    // another tap focus lands first.
                    this.focusDone = false;
                }
            } else {
                OcftLogger.info("takePicture, no pictureCallback");
            }
        } catch (Exception e) {
            OcftLogger.info("takePicture," + e.getMessage());
            if (this.pictureCallback != null) {
                this.pictureCallback.onCaptureError();
            }
        }

    }

    /**
     * Moves one zoom step, held within 0..maxZoom. Example: at maxZoom a zoom in leaves the value
     * unchanged.
     */
    public void adjustZoom(boolean zoomIn) {
        if (this.camera != null) {
            Camera.Parameters parameters = this.camera.getParameters();
            if (parameters.isZoomSupported()) {
                int maxZoom = parameters.getMaxZoom();
                int zoom = parameters.getZoom();
                if (zoomIn) {
                    if (zoom < maxZoom) {
                        ++zoom;
                    }
                } else if (zoom > 0) {
                    --zoom;
                }

                parameters.setZoom(zoom);
                this.camera.setParameters(parameters);
            } else {
                OcftLogger.info("zoom not supported");
            }

        }
    }

    public Camera.Area buildFocusArea(float touchX, float touchY, float totalWidth, float totalHeight) {
        // map the touch point to the camera's -1000..1000 coordinate space
        float viewX = (touchX - totalWidth / 2f) * MAX_COORDINATE *2 / totalWidth;
        float viewY = (touchY - totalHeight / 2f) * MAX_COORDINATE *2 / totalHeight;
        // The preview shows the sensor turned by displayOrientation, and mirrored for the front
        // camera, so the point is turned back and then mirrored. In portrait with the back sensor
        // at 90 degrees, the top of the preview is the sensor's left edge.
        double angle = Math.toRadians(-this.displayOrientation);
        // Example: displayOrientation 90, touch at the top centre of a 1080x1920 view: viewX 0,
        // viewY -1000; the -90 degree turn gives areaX -1000 and areaY 0, the sensor's left edge.
        float areaX = (float) (viewX * Math.cos(angle) - viewY * Math.sin(angle));
        float areaY = (float) (viewX * Math.sin(angle) + viewY * Math.cos(angle));
        if (this.isFrontCamera()) {
            areaX = -areaX;
        }

        // The focus box spans 100 units around the touch point, clamped to the -1000..1000 camera
        // space. Example: a touch at the centre of the view gives areaX 0 and left/right -50..50.
        // A point at areaX -1000 gives left -1050, which is clamped to -1000.
        int left = clampCoordinate((int)(areaX - 50));
        int right = clampCoordinate((int)(areaX + 50));
        int top = clampCoordinate((int)(areaY - 50));
        int bottom = clampCoordinate((int)(areaY + 50));
        Rect rect = new Rect(left, top, right, bottom);
        // Weight 100 falls inside the 1..1000 range that Camera.Area accepts; only one area is
        // used, so its weight is not compared with another.
        return new Camera.Area(rect, 100);
    }

    /**
     * Sets auto mode and a single focus area, cancels any running focus, then starts a new pass.
     * If auto focus is not listed, no parameters are applied and onFocusUnsupported is sent.
     * Exceptions are printed and dropped.
     */
    public void focusOnArea(float touchX, float touchY, float totalWidth, float totalHeight) {
        if (this.camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                if (this.supportsAutoFocus(this.camera.getParameters())) {
                    List<Camera.Area> areas = new ArrayList<>();
                    Camera.Area area = this.buildFocusArea(touchX, touchY, totalWidth, totalHeight);
                    OcftLogger.info("x=" + touchX + "|y=" + touchY + "|allWidth=" + totalWidth + "|allHeight=" + totalHeight);
                    OcftLogger.info("area.rect.left=" + area.rect.left + "|area.rect.right=" + area.rect.right + "|area.rect.top=" + area.rect.top + "|area.rect.bottom=" + area.rect.bottom);
                    areas.add(area);
                    parameters.setFocusAreas(areas);
                    this.camera.cancelAutoFocus();
                    this.camera.setParameters(parameters);
                    this.camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // Set even when focus failed, so a later takePicture may skip its
                            // focus pass.
                            CameraManager.this.focusDone = true;
                            if (CameraManager.this.focusCallback != null) {
                                CameraManager.this.focusCallback.onFocusResult(success);
                            }
                        }
                    });
                } else if (this.focusCallback != null) {
                    this.focusCallback.onFocusUnsupported();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The shutter and raw callbacks only log; the JPEG callback restarts the preview and then
     * delivers the bytes. A failure to start the capture reports onCaptureError and shows a toast.
     */
    private void capturePhoto(Camera camera) {
        OcftLogger.info("getPicture");

        try {
            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    OcftLogger.info("takePicture, onShutter");
                }
            }, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] bytes, Camera camera) {
                    OcftLogger.info("takePicture, onPictureTaken 1 raw");
                }
            }, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] bytes, Camera camera) {
                    OcftLogger.info("takePicture, onPictureTaken 2 jpeg");
                    // After takePicture the platform leaves the preview stopped; stopPreview
                    // clears previewing so that startPreview is not skipped.
                    CameraManager.this.stopPreview();
                    CameraManager.this.startPreview(CameraManager.this.surfaceHolder);

                    CameraManager.this.pictureCallback.onPictureTaken(bytes);
                }
            });
        } catch (Exception e) {
            if (this.pictureCallback != null) {
                this.pictureCallback.onCaptureError();
            }

            OcftLogger.info("getPicture Exception e=" + e.getMessage());
            ToastUtil.show(this.context, "成像失败，请重新拍照！");
        }

    }

    /**
     * An empty or null supported list falls back to the size the camera currently has.
     */
    private Camera.Size chooseSize(Camera.Parameters parameters, boolean isPreview) {
        List<Camera.Size> sizes = null;
        if (isPreview) {
            sizes = parameters.getSupportedPreviewSizes();
            if (sizes == null || sizes.size() == 0) {
                return parameters.getPreviewSize();
            }
        } else {
            sizes = parameters.getSupportedPictureSizes();
            if (sizes == null || sizes.size() == 0) {
                return parameters.getPictureSize();
            }
        }

        Point screenResolution;
        if (this.screenResolution == null) {
            screenResolution = new Point(DensityUtil.getScreenWidth(this.context), DensityUtil.getScreenHeight(this.context));
        } else {
            screenResolution = this.screenResolution;
        }

        return selectBestSize(sizes, screenResolution, isPreview);
    }

    /**
     * Only stores the mode; it takes effect at the next configurePreview or applyFlashMode.
     */
    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Reads the live camera parameters; returns false when no camera is held.
     */
    public boolean isFlashOn() {
        if (this.camera == null) {
            return false;
        } else {
            String mode = this.camera.getParameters().getFlashMode();
            return Camera.Parameters.FLASH_MODE_ON.equals(mode);
        }
    }

    /**
     * Stores the mode and applies it at once, without checking the supported flash list; failures
     * are logged.
     */
    public void setFlashLight(boolean openFlash) {
        OcftLogger.info("setFlashModeCamera " + openFlash);
        if (this.camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                if (openFlash) {
                    this.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    this.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                this.camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
                OcftLogger.info("设置闪光灯模式出错，error:" + e.getMessage());
            }
        } else {
            OcftLogger.info("mCamera == null");
        }

    }

    public boolean isTorchOn() {
        String mode = this.camera.getParameters().getFlashMode();
        return Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
    }

    public String getFlashMode() {
        return this.camera.getParameters().getFlashMode();
    }

    /**
     * Pushes the stored flash mode before a capture, so a mode set while no camera was held still
     * applies.
     */
    private void applyFlashMode() {
        if (this.camera != null && this.supportsAutoFlash(this.camera.getParameters())) {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFlashMode(this.flashMode);
            this.camera.setParameters(parameters);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        OcftLogger.info("surfaceCreated");
        // Starts only after the owner sets surfaceReady and while no preview runs.
        if (!this.previewing && holder != null && this.getSurfaceReady()) {
            this.startPreview(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        OcftLogger.info("surfaceChanged");
        // Stopping first clears previewing, so the preview restarts with settings for the new
        // surface.
        this.stopPreview();
        if (!this.previewing && holder != null && this.getSurfaceReady()) {
            this.startPreview(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        OcftLogger.info("surfaceDestroyed");
        // Keeps the camera open; releaseCamera is a separate call.
        this.stopPreview();
    }

    public void setPictureCallback(PictureCallback pictureCallback) {
        this.pictureCallback = pictureCallback;
    }

    public boolean supportsAutoFocus(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        // A null mode list counts as no auto focus.
        return focusModes == null ? false : focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    private boolean supportsAutoFlash(Camera.Parameters parameters) {
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Flash counts as controllable only when auto flash is listed.
        return flashModes == null ? false : flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO);
    }

    public void setFocusCallback(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    private static Camera.Size selectBestSize(List<Camera.Size> sizes, Point screenResolution, boolean isPreview) {
        return findClosestSize(sizes, screenResolution, isPreview);
    }

    /**
     * Compares short-to-long side ratios, so orientation does not matter. Example: screen
     * 1080x1920 gives 0.5625; 1920x1080 matches exactly, 640x480 is dropped as too small, and
     * 4000x3000 is dropped for preview (4000 above 2880) but kept for pictures with difference
     * 0.1875.
     */
    private static Camera.Size findClosestSize(List<Camera.Size> sizes, Point screenResolution, boolean isPreview) {
        float screenScale = (float) Math.min(screenResolution.x, screenResolution.y) / (float) Math.max(screenResolution.x, screenResolution.y);
        int bestIndex = 0;
        float diff = Float.MAX_VALUE;

        int j;
        for (j = 0; j < sizes.size(); ++j) {
            Camera.Size nextSize = sizes.get(j);
            int xwidth = nextSize.width;
            int xheight = nextSize.height;
            // Sizes whose long side is shorter than the screen's short side are skipped; for
            // preview, long sides above 1.5 times the screen's long side are skipped too.
            if (Math.max(xwidth, xheight) < Math.min(screenResolution.x, screenResolution.y)) {
                //width 或 height太小的剔除
            } else if (isPreview && Math.max(xwidth, xheight) > Math.max(screenResolution.x, screenResolution.y) * 1.5) {
                //width 或 height太大的剔除
            } else {
                float scale = (float) Math.min(xwidth, xheight) / (float) Math.max(xwidth, xheight);
                float newDiff = Math.abs(scale - screenScale);
                // Strict less-than keeps the earliest of equally close sizes. If every size is
                // filtered out, bestIndex stays 0 and the first listed size is returned.
                if (newDiff < diff) {
                    diff = newDiff;
                    bestIndex = j;
                }
            }
        }

        OcftLogger.info("findBestSizeValuePortrait j=" + bestIndex + "|width=" + sizes.get(bestIndex).width + "|height=" + sizes.get(bestIndex).height + "|isPreview=" + isPreview + "|screenResolution.x=" + screenResolution.x + "|screenResolution.y=" + screenResolution.y + "|scale=" + screenScale);
        return sizes.get(bestIndex);
    }

    /**
     * Holds a value within -1000..1000 so the focus rectangle stays inside the camera space.
     */
    private int clampCoordinate(int coordinate) {
        if (coordinate < -MAX_COORDINATE) {
            coordinate = -MAX_COORDINATE;
        } else if (coordinate > MAX_COORDINATE) {
            coordinate = MAX_COORDINATE;
        }

        return coordinate;
    }

    /**
     * onFocusResult carries the tap focus outcome; onFocusUnsupported is sent when auto focus is
     * not listed.
     */
    public interface FocusCallback {
        void onFocusResult(boolean success);

        void onFocusUnsupported();
    }

    /**
     * The JPEG result arrives through onPictureTaken after the preview restarts. onFocusFailed
     * follows a capture that ran despite failed focus.
     */
    public interface PictureCallback {
        void onFocusFailed();

        void onPictureTaken(byte[] data);

        void onCaptureError();
    }
}
