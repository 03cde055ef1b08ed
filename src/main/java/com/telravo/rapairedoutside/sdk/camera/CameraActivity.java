/*
 * Runs a camera screen that previews, focuses, zooms and captures photos, then saves each one as a
 * cropped, watermarked copy in a target folder, tagged with the location manager's coordinates and
 * address. onCreate sizes the bottom bar, chains the storage-access check into the runtime
 * permission flow, and wires the CameraManager picture callback to savePicture. A capture goes
 * from the shutter click through CameraManager to savePicture, which writes a temp file and hands
 * cropping, watermarking and copying to one lazily created background thread, which posts the new
 * path into imagePaths on the UI thread. The isTaking flag is shared by the shutter, touch
 * handling, camera switching and the background save. Lifecycle methods restart and stop the
 * preview, retry location, and release the camera, wake lock and background looper.
 */
package com.telravo.rapairedoutside.sdk.camera;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telravo.base.location.LocationUtils;
import com.telravo.base.log.OcftLogger;
import com.telravo.base.util.DensityUtil;
import com.telravo.base.util.FileUtil;
import com.telravo.base.util.StringUtils;
import com.telravo.base.util.TimeUtil;
import com.telravo.rapairedoutside.RequestManagerFactory;
import com.telravo.rapairedoutside.sdk.R;
import com.telravo.rapairedoutside.sdk.base.ExifLocationUtil;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.rapairedoutside.sdk.base.dialog.ExitSubmitOnClickListener;
import com.telravo.rapairedoutside.sdk.base.dialog.MessageDialog;
import com.telravo.rapairedoutside.sdk.base.dialog.SubmitOnClickListener;
import com.telravo.rapairedoutside.sdk.base.location.BaiduLocationManager;
import com.telravo.rapairedoutside.sdk.base.permission.PermissionListener;
import com.telravo.rapairedoutside.sdk.base.permission.PermissionRequester;
import com.telravo.rapairedoutside.sdk.camera.dialog.ImageBrowserDialog;
import com.telravo.rapairedoutside.sdk.folder.FolderBrowser;
import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.bumptech.glide.signature.ObjectKey;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Camera screen on top of BaseCameraActivity, whose preview surface, bars and buttons it sizes and
 * wires; in modeMulti it returns the saved paths as its result.
 */
public class CameraActivity extends BaseCameraActivity {

    /**
     * Smallest change in finger spacing, in pixels, that counts as one zoom step, so small finger
     * jitter does not zoom.
     */
    private static final int MIN_PINCH_DISTANCE = 5;
    /**
     * Intent extra naming the folder for finished photos; when missing or empty, CameraManager's
     * image directory is used instead.
     */
    public static String imageFolderKey = "extra_image_folder";
    /**
     * Intent extra choosing modeSingle or modeMulti; modeSingle is the default when it is absent.
     */
    public static String activityTypeKey = "extra_activity_type";


    /**
     * In modeMulti both the on-screen back and the system back key finish with every saved path as
     * the result; modeSingle just finishes.
     */
    public static int modeSingle = 1;
    public static int modeMulti = 2;
    /**
     * Intent extra capping how many photos may be taken; 100 when absent.
     */
    public static String maxCountKey = "extra_activity_number";

    private CameraManager cameraManager;
    /**
     * Path of the current temp capture; savePicture gives it a fresh unique name for each shot
     * before saveTempFile writes to it.
     */
    private String tempPath;

    /**
     * Saved photo paths, newest at index 0; the gallery dialog is handed this same list.
     */
    private List<String> imagePaths = new ArrayList<>();
    private int mode;
    private String saveFolder;

    /**
     * Set by an accepted shutter press and cleared when the save ends, fails, errors or the camera
     * is switched; while set, new shots wait up to 5 s and touches are ignored.
     */
    private boolean isTaking = false;
    private int maxCount = 100;

    /**
     * Finger spacing at the last zoom step; the value 1 marks that no pinch is being measured yet.
     */
    private float lastPinchDistance = 1;

    FolderBrowser folderManager;
    private ImageBrowserDialog galleryDialog;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    /**
     * Time of the last accepted shutter press, which lets a press more than 5 s later go through
     * even while isTaking is still set.
     */
    long lastShotTime;


    PermissionRequester permissionHelper;

    /**
     * onResume starts location only while this is false; onStop clears it when location permission
     * is missing.
     */
    private boolean locationRequested;
    private Handler backgroundHandler;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindClickListeners();
        readIntentExtras();
        folderManager = new FolderBrowser(getActivityContext());
        // Initial temp path; savePicture replaces it per shot.
        tempPath = CameraManager.getTempDir(getActivityContext()) + "/Temp.jpg";
        acquireWakeLock();

        cameraManager = new CameraManager(this);
        ViewGroup.LayoutParams params = rlViewBottom.getLayoutParams();
        ViewGroup.LayoutParams viewTopParams = rlViewTop.getLayoutParams();
        int screenWidth = DensityUtil.getScreenWidth(this);
        int screenHeight = DensityUtil.getScreenHeight(this);
        params.width = screenWidth;
        // Bottom bar takes whatever height is left under a 4:3 preview and the top bar: on a
        // 1080x2340 screen with a 150 px top bar, 2340 - 1440 - 150 = 750 px.
        params.height = screenHeight - screenWidth * 4 / 3 - viewTopParams.height;
        // On tall-preview screens the leftover can be tiny or negative, so the bar gets at least
        // 120 dp.
        if (params.height < DensityUtil.dpToPx(this, 120)) {
            params.height = DensityUtil.dpToPx(this, 120);
        }
        rlViewBottom.setLayoutParams(params);
        // On Android R and later, all-files access must be granted before the runtime permission
        // flow in checkPermissions starts.
        requestStorageAccess();
        // The manager receives the surface lifecycle callbacks, so it is registered before the
        // camera is opened.
        surfaceView.getHolder().addCallback(cameraManager);
        cameraManager.openCurrentCamera();
        cameraManager.setPictureCallback(new CameraManager.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes) {
                savePicture(bytes);
            }

            @Override
            public void onCaptureError() {
                // A failed capture must unlock the shutter, since savePicture will never run to
                // clear the flag.
                isTaking = false;
            }

            @Override
            public void onFocusFailed() {
                // The hint mentions the flash only while the flash is off.
                String msg = "为确保拍照效果，请打开闪光灯或对准焦距！";
                if (cameraManager.isFlashOn()) {
                    msg = "为确保拍照效果，请对准焦距！";
                }
                ToastUtil.show(CameraActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes back from the all-files-access settings screen started by
        // requestStorageAccess; when granted the permission flow continues, otherwise the screen
        // closes.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                checkPermissions();
            } else {
                ToastUtil.show(getActivityContext(), "存储权限获取失败");
                finish();
            }
        }
    }

    private void requestStorageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean isExternalStorageManager = Environment.isExternalStorageManager();
            if (isExternalStorageManager) {
                checkPermissions();
            } else {
                // Opens the system page for this package's all-files access; the answer arrives in
                // onActivityResult.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, 1);
            }
        } else {
            checkPermissions();
        }
    }

    public void checkPermissions() {
        // Camera, coarse location and storage write are requested together;
        // requestCameraPermissions asks for the same three.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> permissionList = new ArrayList<>();
        Collections.addAll(permissionList, permissions);
        // The requester is kept in a field, since requestCameraPermissions and the shutter click
        // reuse it.
        permissionHelper = new PermissionRequester(getFragmentActivity());
        // When any of the three is missing, a rationale dialog comes first: the positive button
        // starts the request, the negative one closes the screen with the surface marked not
        // ready.
        if (!AndPermission.hasPermission((Context) this, permissionList)) {
            String rationaleMessage = permissionHelper.buildRationaleMessage(this, permissions);
            MessageDialog.builder().setTitle("提示", true).setMessage(rationaleMessage).setPositiveText("去授权").setNegativeText("拒绝").setSubmitListener(new SubmitOnClickListener() {
                @Override
                public void onClick() {
                    requestCameraPermissions();
                }
            }).setExitListener(new ExitSubmitOnClickListener() {
                @Override
                public void onClick() {
                    ToastUtil.show(CameraActivity.this.getActivityContext(), "请允许拍照权限");
                    cameraManager.setSurfaceReady(false);
                    finish();
                }
            }).show(getSupportFragmentManager());

        } else {
            requestCameraPermissions();
        }
    }

    private void requestCameraPermissions() {
        permissionHelper.setCallback(new PermissionListener() {
            @Override
            public void onGranted(List<String> grantedList) {
                // Each granted permission is handled on its own, so camera and location can be
                // granted in separate rounds.
                for (String permission : grantedList) {
                    OcftLogger.info("onFailed,permission=" + permission);
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        // Marking the surface ready lets onResume and the surface callbacks start
                        // the preview.
                        cameraManager.setSurfaceReady(true);
                        updateSurfaceVisibility(true);
                    }
                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                        // Location is initialized and started only once its permission is granted.
                        BaiduLocationManager.getInstance().init(getActivityContext());
                        CameraActivity.this.startLocation();
                    }
                }
            }

            @Override
            public void onRejected(List<String> deniedList) {
                // Only a camera denial has an effect; a denied location permission is retried
                // later by the shutter click.
                for (String permission : deniedList) {
                    OcftLogger.info("onFailed,permission=" + permission);
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        ToastUtil.show(getActivityContext(), "请允许拍照权限");
                        cameraManager.setSurfaceReady(false);
                    }
                }
            }

            @Override
            public void onDenied() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
            }
        });

        permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void updateSurfaceVisibility(boolean show) {
        // Acts only on one device brand: it swaps the preview and its background view; on every
        // other brand the call does nothing.
        if ("OnePlus".equals(Build.BRAND)) {
            surfaceView.setVisibility(show ? View.VISIBLE : View.GONE);
            surfaceViewBg.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void readIntentExtras() {
        // Mode and limit fall back to modeSingle and 100 when the extras are absent.
        saveFolder = getIntent().getStringExtra(imageFolderKey);
        if (StringUtils.isEmpty(saveFolder)) {
            saveFolder = CameraManager.getImageDir(getActivityContext());
        }
        mode = getIntent().getIntExtra(activityTypeKey, modeSingle);
        maxCount = getIntent().getIntExtra(maxCountKey, 100);
    }

    /**
     * Called on the background thread too, where modeMulti may already have replaced saveFolder
     * with the folder browser's path.
     */
    private String getSaveFolder() {
        if (StringUtils.isEmpty(saveFolder)) {
            saveFolder = CameraManager.getImageDir(getActivityContext());
        }
        return saveFolder;
    }

    /**
     * Writes the raw capture to a temp file of its own, then crops, watermarks and copies it on the
     * background thread, which deletes the temp file. isTaking is cleared on every path, success or
     * failure, so the shutter unlocks.
     */
    private void savePicture(byte[] data) {
        // A shot taken while the last one is still processed must not overwrite its temp file,
        // and keeps the camera it was taken with if the user switches meanwhile.
        tempPath = CameraManager.getTempDir(getActivityContext()) + "/Temp" + System.nanoTime() + ".jpg";
        // Captured so the background task keeps this shot's path even when the next shot renames
        // tempPath.
        final String shotPath = tempPath;
        // Captured at capture time, since the crop depends on the camera that took the shot.
        final boolean frontCamera = cameraManager.isFrontCamera();
        File file = saveTempFile(data);
        OcftLogger.info("图片保存路径=" + tempPath);
        // A failed temp write ends the shot here and unlocks the shutter.
        if (file == null) {
            OcftLogger.info("图片保存失败! 路径=" + tempPath);
            ToastUtil.show(CameraActivity.this, "图片保存失败！");
            isTaking = false;
            return;
        }

        // Tasks run one at a time on the single background thread, so shots are saved in capture
        // order.
        getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                PhotoWatermarker photoWatermarker = new PhotoWatermarker(getActivityContext());
                try {
                    // Orientation is read when the task runs; a crop failure is only printed and
                    // the temp file is processed as is.
                    photoWatermarker.saveCroppedPhoto(shotPath, getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, frontCamera, rlViewTop, rlViewBottom);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                File file = new File(shotPath);

                // Before the first photo exists in modeMulti, the folder browser's current path
                // overrides the folder given by the intent.
                if (mode == modeMulti) {
                    if (imagePaths == null || imagePaths.size() == 0) {
                        saveFolder = folderManager.getCurrentPath();
                    }
                }

                String savePath = getSaveFolder() + "/" + TimeUtil.getFileName() + ".jpg";

                // An empty result means success; otherwise it is the message to log and show.
                String saveErrMsg = photoWatermarker.processPhoto(file, savePath);
                // The temp file is deleted on both success and failure.
                file.delete();

                long end = System.currentTimeMillis();
                OcftLogger.info("保存图片需要时间=" + (end - start));

                if (!StringUtils.isEmpty(saveErrMsg)) {
                    OcftLogger.info(saveErrMsg);
                    ToastUtil.show(CameraActivity.this, saveErrMsg);
                } else {
                    // Location data is written into the saved copy on the background thread,
                    // before the UI learns of it.
                    addToAlbum(savePath);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Newest first: index 0 is what the thumbnail and refreshThumbnail
                            // show. The list is only changed on the UI thread, which reads it.
                            imagePaths.add(0, savePath);
                            if (galleryDialog != null && galleryDialog.isShowing()) {
                                galleryDialog.refreshAdapter();
                            }
                            showThumbnail(savePath);
                        }
                    });
                }
                // Cleared after the UI update is only posted, so the next shot can start before
                // the new path is in imagePaths.
                isTaking = false;
                OcftLogger.info("onPictureTaken getBackgroundHandler isTaking=" + isTaking);

            }
        });
    }

    private void addToAlbum(String savePath) {
        PhotoWatermarker photoWatermarker = new PhotoWatermarker(getActivityContext());
        // Uses the location manager singleton's latest latitude, longitude and address, whatever
        // fix it last held.
        photoWatermarker.cacheAddressForImage(savePath);
        //写入经纬度与地址信息
        ExifLocationUtil.saveLocation(savePath, BaiduLocationManager.getInstance().latitude, BaiduLocationManager.getInstance().longitude, BaiduLocationManager.getInstance().address);
    }

    private void returnImages(List<String> imagePaths) {
        // Copies into a new ArrayList, the type finishWithImages takes, so the result holds the
        // paths as they are now.
        ArrayList<String> imageList = new ArrayList<>();
        for (String path : imagePaths) {
            imageList.add(path);
        }

        finishWithImages(imageList);
    }

    private void finishWithImages(ArrayList<String> imageList) {
        Intent intent = new Intent();
        // Result code 1 is used rather than RESULT_OK (-1), so callers must test for 1.
        intent.putExtra("Images", imageList);
        intent.putExtra("imageType", 1);
        setResult(1, intent);
        finish();
    }

    /** The system back key returns the photos in multi mode, as the on-screen back does. */
    @Override
    public void onBackPressed() {
        if (mode == modeMulti) {
            returnImages(imagePaths);
        } else super.onBackPressed();
    }

    private void bindClickListeners() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, CameraActivity.class);
                // Same rule as the system back key: modeMulti returns the paths, modeSingle
                // finishes without a result.
                if (mode == modeMulti) {
                    returnImages(imagePaths);
                } else finish();
            }
        });

        // Starting from now means a stuck isTaking cannot be bypassed in the first 5 s.
        lastShotTime = System.currentTimeMillis();
        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, CameraActivity.class);
                OcftLogger.info("takePicture, onClick isTaking=" + isTaking);
                // Preview must exist, location permission must be held and location services must
                // be on before any shot; otherwise the press only prompts.
                if (!isCameraReady()) {
                    ToastUtil.show(CameraActivity.this, "打开相机失败！");
                    return;
                }
                String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                boolean isPermissionGranted = AndPermission.hasPermission(getActivityContext(), permissions);
                if (!isPermissionGranted) {
                    OcftLogger.info("定位权限未同意！");
                    // Missing location permission triggers a new request and the press is dropped;
                    // the user must press again.
                    permissionHelper.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
                    return;
                }
                boolean isLocationEnable = LocationUtils.isLocationEnabled(getActivityContext());
                if (!isLocationEnable) {
                    OcftLogger.info("手机定位未开启！");
                    ToastUtil.show(getActivityContext(), "请开启定位！");
                    return;
                }
                // 未在拍照中，或上次拍照已超过5秒，才允许再次拍照
                long shotInterval = System.currentTimeMillis() - lastShotTime;
                // Example: a press 3 s after the last accepted one while isTaking is set is
                // ignored; at 6 s it is accepted anyway.
                if (!isTaking || shotInterval > 5000) {
                    isTaking = true;
                    lastShotTime = System.currentTimeMillis();
                    // At maxCount saved photos the limit is shown instead of shooting.
                    if (imagePaths != null && imagePaths.size() >= maxCount) {
                        ToastUtil.show(getActivityContext(), "最多可拍摄" + maxCount + "张");
                        return;
                    }
                    cameraManager.takePicture(false);
                }
            }
        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, CameraActivity.class);
                if (!isCameraReady()) {
                    return;
                }
                // After switching, the front camera hides the flash button; the rear camera shows
                // it with the flash and icon reset to off.
                cameraManager.switchCamera();
                // A lock held for the other camera must not block the new one.
                isTaking = false;
                if (cameraManager.isFrontCamera()) {
                    tvFlash.setVisibility(View.GONE);
                } else {
                    tvFlash.setVisibility(View.VISIBLE);
                    cameraManager.setFlashLight(false);
                    setFlashIcon(false);
                }
            }
        });

        ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, CameraActivity.class);
                showGalleryDialog();
            }
        });

        tvFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, CameraActivity.class);
                if (!isCameraReady()) {
                    return;
                }
                OcftLogger.info("cameraManager.getFlashModeString()=" + cameraManager.getFlashMode());
                // With the torch lit, the flash is turned off first and then, after 300 ms,
                // toggled from the off state.
                if (cameraManager.isTorchOn()) {
                    cameraManager.setFlashLight(false);
                    OcftLogger.info("cameraManager.getFlashModeString()=" + cameraManager.getFlashMode());

                    // Called from a click, so runOnUiThread runs this at once on the UI thread and
                    // the sleep pauses it for 300 ms.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setFlashIcon(!cameraManager.isFlashOn());
                            cameraManager.setFlashLight(!cameraManager.isFlashOn());
                            OcftLogger.info("cameraManager.getFlashModeString()=" + cameraManager.getFlashMode());
                        }
                    });
                } else {
                    // The icon is set from the current state before the flash changes, so both use
                    // the same negated value.
                    setFlashIcon(!cameraManager.isFlashOn());
                    cameraManager.setFlashLight(!cameraManager.isFlashOn());
                    OcftLogger.info("cameraManager.getFlashModeString()=" + cameraManager.getFlashMode());
                }
            }
        });

        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are always consumed; they only focus or zoom when no shot is in progress
                // and the camera is not released.
                if (!isTaking) {
                    if (!isCameraReady()) {
                        return true;
                    } else {
                        handleTouch(event);
                    }
                }
                return true;
            }
        });
        setFlashIcon(false);
        updateSurfaceVisibility(false);
    }

    private boolean isCameraReady() {
        // True when no manager exists yet or the manager is not released.
        return cameraManager == null || !cameraManager.isReleased();
    }


    private void handleTouch(MotionEvent event) {
        // A single-finger down focuses; a two-finger move zooms; lifting the last finger resets
        // the pinch baseline.
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    OcftLogger.info("surfaceViewTouch 点击了==" + event.getX() + "," + event.getY());
                    focusAt(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                // The next pinch measures from its own first distance.
                lastPinchDistance = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    float distance = getFingerSpacing(event);
                    // The first two-finger move only records the baseline spacing.
                    if (lastPinchDistance == 1) {
                        lastPinchDistance = distance;
                    }
                    // Example: baseline 200 px, spacing 206 zooms in and becomes the baseline; a
                    // later 203 is within 5 px and does nothing.
                    if (distance - lastPinchDistance > MIN_PINCH_DISTANCE) {
                        zoom(true);
                        lastPinchDistance = distance;
                    } else if (lastPinchDistance - distance > MIN_PINCH_DISTANCE) {
                        zoom(false);
                        lastPinchDistance = distance;
                    }
                }
                break;
        }
    }

    private void refreshThumbnail() {
        // Shows the newest photo, or hides the thumbnail area when there are none.
        if (imagePaths != null && imagePaths.size() > 0) {
            String imagePath = imagePaths.get(0);
            showThumbnail(imagePath);
        } else {
            ivPicture.setVisibility(View.GONE);
            layoutPicture.setVisibility(View.GONE);
        }
    }

    private void showThumbnail(String imagePath) {
        File file = new File(imagePath);
        ivPicture.setVisibility(View.VISIBLE);
        layoutPicture.setVisibility(View.VISIBLE);
        // The counter shows the total saved in this session.
        tvPictureNum.setText(String.valueOf(imagePaths.size()));
        // A time-based signature gives Glide a new cache key each call, so the file is reloaded
        // rather than taken from cache.
        RequestManagerFactory.getRequestManager(getApplicationContext()).load(file).signature(new ObjectKey(System.currentTimeMillis())).into(ivPicture);
    }

    private void showGalleryDialog() {
        // A fresh dialog is built each time around imagePaths itself, so refreshAdapter can show
        // photos added while it is open.
        galleryDialog = new ImageBrowserDialog(getActivityContext(), imagePaths);
        galleryDialog.setOnDeleteListener(new ImageBrowserDialog.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                confirmDelete(position);
            }
        });
        galleryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing the gallery updates the thumbnail and count after deletions.
                refreshThumbnail();
            }
        });
        galleryDialog.setCancelable(true);
        galleryDialog.show();
    }

    private void confirmDelete(int position) {
        MessageDialog.builder().setTitle("确定删除当前照片？").setMessage("确定删除当前照片？").setPositiveText("删除").setPositiveColor(getResources().getColor(R.color.dialog_btn_confirm_exit)).setNegativeText("取消").setCancelable(false).setSubmitListener(new SubmitOnClickListener() {
            @Override
            public void onClick() {
                // The file is deleted first, then the dialog's removeImage is told the same
                // position.
                deleteImage(position);
                galleryDialog.removeImage(position);
            }
        }).show(getSupportFragmentManager());
    }

    private void deleteImage(int position) {
        try {
            // The position indexes imagePaths; any failure, such as a position out of range, is
            // printed and ignored.
            String path = imagePaths.get(position);
            File file = new File(path);
            if (file.exists()) {
                if (file.delete()) {
                    OcftLogger.info("file deleteImage success");
                } else {
                    OcftLogger.info("file deleteImage failed");
                }
            }
            // A size of 1 means the last photo was just deleted, so the gallery closes.
            if (imagePaths.size() == 1) {
                ToastUtil.show(this, "照片已删除");
                galleryDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        OcftLogger.info("onResume");
        // Surface readiness follows the camera permission on every resume, so a permission revoked
        // in settings stops the preview from starting.
        cameraManager.setSurfaceReady(AndPermission.hasPermission(getActivityContext(), Manifest.permission.CAMERA));
        if (cameraManager != null && cameraManager.getSurfaceReady()) {
            updateSurfaceVisibility(true);
            OcftLogger.info("onResume startPreview");
            cameraManager.startPreview(surfaceView.getHolder());
        }
        isCameraReady();
        refreshThumbnail();
        // Location starts here only when permission is held and locationRequested is false.
        if (!locationRequested && AndPermission.hasPermission(getActivityContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            BaiduLocationManager.getInstance().init(getActivityContext());
            startLocation();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (cameraManager != null) {
            // The flash and its icon are reset so the light is not left on in the background.
            cameraManager.setFlashLight(false);
            setFlashIcon(false);
            cameraManager.stopPreview();
        }
        boolean isPermissionGranted = AndPermission.hasPermission(getActivityContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clearing the flag lets onResume start location again after permission is restored in
        // settings.
        if (!isPermissionGranted) {
            locationRequested = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Camera and wake lock are released before the background looper stops.
        cameraManager.releaseCamera();
        releaseWakeLock();

        if (backgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely lets messages already due, such as a queued save, finish before the
                // looper stops; older releases can only quit at once.
                backgroundHandler.getLooper().quitSafely();
            } else {
                backgroundHandler.getLooper().quit();
            }
            // Nulling the field makes a later getBackgroundHandler create a new thread instead of
            // posting to a dead looper.
            backgroundHandler = null;
        }

    }

    private File saveTempFile(byte[] data) {
        try {
            // Writes to whatever tempPath holds, so savePicture must set it first.
            File targetFile = new File(tempPath);
            FileUtil.writeBytes(targetFile, data);
            return targetFile;
        } catch (IOException e) {
            e.printStackTrace();
            OcftLogger.info("savePictureTemp, IOException=" + e.getMessage());
            // A write refused with "Permission denied" asks for storage permission again through a
            // new requester; the shot is still lost.
            if (e.getMessage().contains("Permission denied")) {
                permissionHelper = new PermissionRequester(this);
                permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }
        return null;
    }

    private float getFingerSpacing(MotionEvent event) {
        // Straight-line distance between the first two pointers: offsets of 3 and 4 px give 5 px.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void zoom(boolean isZoomIn) {
        cameraManager.adjustZoom(isZoomIn);
    }

    //手动聚焦
    public void focusAt(float x, float y) {
        OcftLogger.info("ScreenUtil.getScreenWidth(this)=" + DensityUtil.getScreenWidth(this) + "|ScreenUtil.getScreenHeight(this)=" + DensityUtil.getScreenHeight(this));
        // Taps below the screen height are ignored.
        if (y > DensityUtil.getScreenHeight(this)) {
            return;
        }

        tvFocus.setVisibility(View.VISIBLE);
        // The tap is clamped so the focus box stays on screen: with a 1080 px screen and a 120 px
        // box, x = 30 becomes 60 and x = 1070 becomes 1020.
        if (x < tvFocus.getWidth() / 2) {
            x = tvFocus.getWidth() / 2;
        }
        if (x > DensityUtil.getScreenWidth(this) - tvFocus.getWidth() / 2) {
            x = DensityUtil.getScreenWidth(this) - tvFocus.getWidth() / 2;
        }
        if (y < tvFocus.getHeight() / 2) {
            y = tvFocus.getHeight() / 2;
        }
        if (y > DensityUtil.getScreenHeight(this) - tvFocus.getHeight() / 2) {
            y = DensityUtil.getScreenHeight(this) - tvFocus.getHeight() / 2;
        }
        if (cameraManager != null) {
            Rect focusArea = new Rect((int) (x - tvFocus.getWidth() / 2), (int) (y - tvFocus.getHeight() / 2), (int) (x + tvFocus.getWidth() / 2), (int) (y + tvFocus.getHeight() / 2));

            cameraManager.setFocusCallback(new CameraManager.FocusCallback() {

                @Override
                public void onFocusResult(boolean focused) {
                    OcftLogger.info("Camera area focus =" + focused);
                }

                @Override
                public void onFocusUnsupported() {
                    OcftLogger.info("Camera area focus notSupport, 不支持定点聚焦");
                    // Without area focus support, the focus box is hidden right away.
                    tvFocus.setVisibility(View.INVISIBLE);
                }
            });
            // The manager gets the clamped point and the surface size to map the tap into camera
            // coordinates.
            cameraManager.focusOnArea(x, y, surfaceView.getWidth(), surfaceView.getHeight());
        }

        tvFocus.setX(x - tvFocus.getWidth() / 2);
        tvFocus.setY(y - tvFocus.getHeight() / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(tvFocus, "scaleX", 1f, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(tvFocus, "scaleY", 1f, 0.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(tvFocus, "alpha", 1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        // The box shrinks to 60% and then blinks three times; the set's 400 ms duration applies to
        // each step.
        animatorSet.play(scaleX).with(scaleY).before(alpha);
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    private void setFlashIcon(boolean on) {
        if (on) {
            tvFlash.setBackground(getResources().getDrawable(R.drawable.camera_flash_on));
        } else {
            tvFlash.setBackground(getResources().getDrawable(R.drawable.camera_flash_off));
        }
    }

    private void acquireWakeLock() {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
        // 15 * 60 * 1000 = 900,000 ms, so the screen lock ends by itself after 15 minutes even if
        // onDestroy never runs.
        wakeLock.acquire(15 * 60 * 1000L);
    }

    private void releaseWakeLock() {
        // A timed lock may already have expired, so release runs only while it is still held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private Handler getBackgroundHandler() {
        // Created on first use and kept until onDestroy, so every save shares one thread and one
        // queue.
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

}
