/*
 * Requests Android runtime permissions through AndPermission and turns each success or failure
 * result into calls on a PermissionListener. requestPermissions stores the array and starts a
 * request with code 0. Its rationale hook only logs and resumes the request, with no explanation
 * shown. On success, a requested but unusable camera counts as a rejection and opens a settings
 * dialog; otherwise onGranted then onFinish run. On failure, onRejected runs first, then either a
 * settings dialog for always-denied permissions or onDenied and onFinish; call setCallback before
 * results arrive, since a null callback skips every notification.
 */
package com.telravo.rapairedoutside.sdk.base.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;

import com.telravo.base.log.OcftLogger;
import com.telravo.base.util.StringUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 * 运行时权限的申请
 */

public class PermissionRequester {

    private Activity activity;
    /**
     * Each result's code is compared with this value, so permissionGranted changes only for
     * results carrying code 0.
     */
    private final int requestCode = 0;
    /**
     * Passed to AndPermission's settings dialog; nothing in this class reads it back.
     */
    private final int settingsRequestCode = 100;
    private PermissionListener callback;
    /** *** 请求权限的时候，如果requestCode是0，则记录权限是否已授予******** */
    private boolean permissionGranted = false;

    /**
     * Set by requestPermissions and read by isCameraRequested when a success result arrives, so
     * it must be set before any result comes back.
     */
    private String[] permissions;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionListener callback) {
        this.callback = callback;
    }

    /**
     * Replaces the stored array on every call. A null array makes isCameraRequested throw once a
     * success result is handled.
     */
    public void requestPermissions(String[] permissions) {
        this.permissions = permissions;
        AndPermission.with(activity).requestCode(requestCode).permission(this.permissions).callback(permissionCallback).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                OcftLogger.info("showRequestPermissionRationale,requestCode=" + requestCode);
                rationale.resume();
            }
        }).start();
    }

    /**
     * One shared handler for every result; it reads the outer callback, activity and permissions
     * fields at the moment a result arrives, not when the request started.
     */
    private com.yanzhenjie.permission.PermissionListener permissionCallback = new com.yanzhenjie.permission.PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> list) {

            // Used only for logging: a result of [CAMERA, X] logs as
            // "android.permission.CAMERA|X|", with a trailing pipe.
            String grantPermissions = "";
            for (int i = 0; i < list.size(); i++) {
                grantPermissions = grantPermissions + list.get(i) + "|";
            }
            OcftLogger.info("onSucceed, requestCode=" + requestCode + "|grantPermissions=" + grantPermissions);
            if (requestCode == PermissionRequester.this.requestCode) { // 只要requestCode==0 表示申请权限成功
                permissionGranted = true;
            }

            //特殊照顾相机权限
            if (isCameraRequested() && !isCameraUsable()) {
                OcftLogger.info("onSucceed, request Camera and camera can't use!");
                if (callback != null) {
                    callback.onRejected(list);
                }
                AndPermission.defaultSettingDialog(activity, settingsRequestCode)
                        .setTitle("权限申请失败")
                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                        .setPositiveButton("好，去设置")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onCancel();
                                    callback.onFinish();
                                }
                            }
                        })
                        .show();
            } else if (callback != null) {
                callback.onGranted(list);
                callback.onFinish();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> list) {
            String deniedPermissions = "";
            for (int i = 0; i < list.size(); i++) {
                deniedPermissions = deniedPermissions + list.get(i) + "|";
            }
            OcftLogger.info("onFailed, requestCode=" + requestCode + "|deniedPermissions=" + deniedPermissions);
            if (requestCode == PermissionRequester.this.requestCode) {
                permissionGranted = false;
            }
            if (callback != null) {
                callback.onRejected(list);
            }
            // onRejected has already fired, so the listener sees onRejected followed by either
            // onDenied or, after a cancel tap, onCancel.
            if (AndPermission.hasAlwaysDeniedPermission(activity, list)) {
                AndPermission.defaultSettingDialog(activity, settingsRequestCode)
                        .setTitle("权限申请失败")
                        .setMessage(buildDeniedMessage(list))
                        .setPositiveButton("好，去设置")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onCancel();
                                    callback.onFinish();
                                }
                            }
                        })
                        .show();
            } else if (callback != null) {
                callback.onDenied();
                callback.onFinish();
            }
        }
    };

    /**
     * Only four permissions map to labels and others are skipped. For [CAMERA, READ_PHONE_STATE]
     * the text starts "我们需要的拍照、读取手机信息权限"; with no match it falls back to "一些".
     */
    private String buildDeniedMessage(List<String> deniedPermissions) {

        String deniedStr = "";
        for (int i = 0; i < deniedPermissions.size(); i++) {
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(deniedPermissions.get(i))) {
                // The separator goes in only after a label, so the text never starts with "、".
                if (StringUtils.isNotEmpty(deniedStr)) deniedStr += "、";
                deniedStr += "定位";
            } else if (Manifest.permission.CAMERA.equals(deniedPermissions.get(i))) {
                if (StringUtils.isNotEmpty(deniedStr)) deniedStr += "、";
                deniedStr += "拍照";
            } else if (Manifest.permission.READ_PHONE_STATE.equals(deniedPermissions.get(i))) {
                if (StringUtils.isNotEmpty(deniedStr)) deniedStr += "、";
                deniedStr += "读取手机信息";
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(deniedPermissions.get(i))) {
                if (StringUtils.isNotEmpty(deniedStr)) deniedStr += "、";
                deniedStr += "读取文件";
            }
        }
        String str = (StringUtils.isNotEmpty(deniedStr)) ? ("我们需要的" + deniedStr) : ("我们需要的" + "一些");
        str += "权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！";
        return str;
    }

    /**
     * Both parameters shadow the fields of the same names. Entries for which hasPermission(activity, per)
     * is true add no line.
     */
    public String buildRationaleMessage(Context activity, String[] permissions) {
        // One line is added per missing location, camera or storage permission. With only CAMERA
        // missing, the result is the fixed lead text, the camera line ending in "\n", then the
        // closing sentence.
        String message = "";

        for (String per : permissions) {
            if (AndPermission.hasPermission(activity, per)) {
                continue;
            }
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(per)) {
                message += "访问您位置信息，用于记录取件或者交件地址。\n";
            } else if (Manifest.permission.CAMERA.equals(per)) {
                message += "访问您的相机，用于拍摄作业照片。\n";
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)) {
                message += "访问您的相册，用于存储您拍摄的作业照片。\n";
            }
        }

        // Both branches produce the fixed lead text followed by message, which is empty in the
        // else case.
        String prefix = "";
        if (StringUtils.isNotEmpty(message)) {
            prefix += "智能低碳请求" + message;
        } else {
            prefix += "智能低碳请求";
        }
        message = prefix + "如您不授权，将无法正常完成作业。";
        return message;
    }

    /**
     * 相机权限申请特殊处理
     */
    private boolean isCameraRequested() {

        // The loop does not stop early, and any CAMERA entry in the stored array yields true.
        boolean cameraRequested = false;
        for (String permission : permissions) { // 循环申请的权限list,遇到相机权限则进行验证
            if (Manifest.permission.CAMERA.equals(permission)) {
                cameraRequested = true;
            }
        }
        return cameraRequested;
    }

    /**
     * 判断摄像头是否可用
     */
    public static boolean isCameraUsable() {
        // Opens the default camera and writes its own parameters back. Any exception, including a
        // null from Camera.open on a device without a back-facing camera or a camera held
        // elsewhere, gives false.
        Camera mCamera = null;
        boolean isOpen = true;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isOpen = false;
        }
        // Releasing is needed even when setParameters threw, so the device is free for later use.
        if (mCamera != null) {
            mCamera.release();
        }
        return isOpen;
    }
}
