/*
 * Runs the app's self-update flow through one shared instance. It asks the server about a newer
 * version, reports the outcome through an optional UpgradeCallback, and when the server returns a
 * valid code 30 reply with autoInstall on, it shows an UpgradeDialog over the top activity.
 * Accepting the dialog downloads the APK under requestTag, checks its MD5 against the server
 * value, starts the system installer and then exits the app. A checksum mismatch also exits.
 * Results are shared through the static hasUpdate and latestVersion fields, and the cancelled flag
 * lets the cancel button stop an install after the download finishes.
 */
package com.telravo.rapairedoutside.sdk.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telravo.base.AppContext;
import com.telravo.base.activity.ActivityStack;
import com.telravo.base.log.OcftLogger;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.FileDownloadCallback;
import com.telravo.base.net.model.Progress;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.GetRequest;
import com.telravo.base.net.request.base.Request;
import com.telravo.base.util.NetworkUtil;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.rapairedoutside.sdk.upgrade.check.UpgradeChecker;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

import java.io.File;
import java.io.IOException;

/**
 * 升级管理
 */

public class UpgradeManager {

    /**
     * Created on the first getInstance call; later calls reuse it whatever context they pass.
     */
    private static UpgradeManager instance;

    /**
     * Starts as the application context, but downloadApk replaces it with the top activity, which
     * the later toasts and installer intent use.
     */
    private Context context;
    private Handler mainHandler;

    private UpgradeChecker updater;

    private File upgradeDir;

    /**
     * The latest server reply; showUpgradeDialog reads it, so a successful check must come first.
     */
    private UpgradeBean upgradeBean;

    /**
     * When false, a found update is only reported through the callback and no dialog opens.
     */
    private boolean autoInstall = true;
    /**
     * Tags the download so the cancel button can cancel it through HttpManager.
     */
    private Object requestTag = new Object();

    private UpgradeCallback callback;

    /**
     * Set only when a valid code 30 update is found. Unlike hasUpdate, it is not reset by a new
     * check.
     */
    public static String latestVersion;
    public static boolean hasUpdate ;
    /**
     * Set by the cancel button and cleared at the start of each download. It is checked before
     * verifying and before installing.
     */
    private boolean cancelled = false;

    private UpgradeManager(Context context) {
        this.context = context;

        // Null when external storage is not mounted, and the dialog then refuses to open.
        upgradeDir = getUpgradeDir();

        // 删除缓存文件
        if (upgradeDir != null && upgradeDir.isDirectory()) {
            // listFiles returns null on an I/O error, so both null and empty arrays skip deletion.
            File[] files = upgradeDir.listFiles();

            if (files != null && files.length != 0) {
                deleteFiles(files);
            }
        }

        // 获取检查更新工具
        updater = new UpgradeChecker();
        updater.init();

        // Bound to the main looper so dialog work posted from network callbacks runs on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static UpgradeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    // Storing the application context keeps the singleton from holding on to the
                    // caller's activity.
                    instance = new UpgradeManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private void deleteFiles(final File[] files) {
        // Deletes on a background thread and ignores delete results, so a failed delete just
        // leaves the file in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    Log.d("UpgradeManger", "deleteFile:" + file.getName());
                    file.delete();
                }
            }
        }).start();
    }

    public void checkUpdate() {
        // Reset first, so an offline or failed check leaves it false.
        hasUpdate = false;
        // When offline, only onComplete fires, with neither onCheckResult nor onError.
        if (!NetworkUtil.isNetworkAvailable(context) ) {
            if (callback != null) {
                callback.onComplete();
            }
            return ;
        }
        requestUpgradeInfo();

    }




    private void requestUpgradeInfo() {
        // This is the checker's own callback type, not the UpgradeCallback interface held in the
        // callback field.
        updater.checkUpdate(context, new com.telravo.rapairedoutside.sdk.upgrade.check.callback.UpgradeCallback() {
            @Override
            public void onSuccess(UpgradeBean upgrade) {
                upgradeBean = upgrade;
                if(null!=upgradeBean){
                    // Code "20" means up to date, and "30" with a valid bean means a new version.
                    // Any other code, or a null bean, is reported through onError.
                    if("20".equals(upgradeBean.getCode())){//无需更新
                        OcftLogger.info("onSuccess 无需更新 getCode=20");
                        if (callback != null) {
                            callback.onCheckResult(false);
                        }

                    }else if("30".equals(upgradeBean.getCode()) && upgradeBean.isValid()){//30 有新版本更新
                        OcftLogger.info("onSuccess 有更新 getCode=30");
                        hasUpdate = true;
                        latestVersion = upgradeBean.getVersion();
                        if (callback != null) {
                            callback.onCheckResult(true);
                        }
                        // The dialog is attached to whichever activity is on top of the stack at
                        // this moment.
                        if (autoInstall) {
                            showUpgradeDialog(ActivityStack.getInstance().getTopActivity());
                        }
                    }else{
                        OcftLogger.info("onSuccess code有误 getCode=" + upgradeBean.getCode());
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                }else{
                    OcftLogger.info("onSuccess upgradeBean转换有误");
                    if (callback != null) {
                        callback.onError();
                    }
                }

                // Runs after every branch above, so onComplete always follows onCheckResult or
                // onError.
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(UpgradeBean upgrade) {
                if (callback != null) {
                    callback.onError();
                    callback.onComplete();
                }


            }
        });
    }

    public void showUpgradeDialog(final Context context) {
        // Posted to the main handler because building and showing the dialog touches views.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String priority = upgradeBean.getPriority();

                // This reduces to priority equal to "2". For example, "1" or a null priority gives
                // an optional dialog.
                boolean isForced = !"0".equals(priority)
                        && !"1".equals(priority)
                        && !"10".equals(priority)
                        && "2".equals(priority);

                final UpgradeDialog dialog = new UpgradeDialog(context, isForced);
                // Without a storage directory the dialog is built but never shown, and only a log
                // line records it.
                if(null==upgradeDir){
                    OcftLogger.info("磁盘空间异常，请检查sd卡");
                    return;
                }
                dialog.show();
                dialog.setMessage(upgradeBean.getDescription());

                dialog.setForceUpgradeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, UpgradeManager.class);
                        Log.d("UpgradeManager", "force upgrade");
                        downloadApk(dialog, upgradeBean.getDownloadUrl(), upgradeBean.getMd5());

                    }
                });

                dialog.setOptionListeners(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, UpgradeManager.class);
                        Log.d("UpgradeManager", "option upgrade");
                        downloadApk(dialog, upgradeBean.getDownloadUrl(), upgradeBean.getMd5());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, UpgradeManager.class);
                        // Closes the dialog, cancels the tagged download and sets cancelled, so a
                        // download that completes anyway is neither verified nor installed.
                        dialog.dismiss();
                        HttpManager.getInstance().cancelRequests(requestTag);
                        cancelled=true;
                    }
                });
            }
        });
    }

    private void downloadApk(final UpgradeDialog dialog, String downloadUrl, final String md5) {
        // Each new attempt clears an earlier cancel.
        cancelled=false;
        context = ActivityStack.getInstance().getTopActivity();
        // When offline, a toast appears and the dialog stays open with its buttons still enabled,
        // ready for a retry.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
            return;
        }

        // Shows the progress area at 0% and disables the upgrade button, so a second download
        // cannot start until onError enables it again.
        dialog.setProgressVisibility(View.VISIBLE);
        dialog.setProgress(0);
        dialog.setButtonsEnabled(false);

        FileDownloadCallback downloadCallback = new FileDownloadCallback() {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                OcftLogger.info("onStart");
            }

            @Override
            public void onSuccess(Response<File> response) {
                OcftLogger.info("onSuccess");
                String apkPath = response.body().getAbsolutePath();
                if(cancelled){
                    return ;
                }

                // The comparison ignores case, so a lowercase server hash matches Md5Util's
                // uppercase hex.
                boolean valid = verifyApp(apkPath, md5);

                if (valid) {
                    // Checked again because cancel may be tapped while the hash is being computed.
                    if(cancelled){
                        return ;
                    }
                    installApk(apkPath);
                    OcftLogger.info("installApp");
                    dialog.dismiss();

                    // The app exits 500 ms after the installer launches. A bad checksum exits
                    // after 1000 ms, which leaves the error toast time to appear.
                    exitAppDelayed(500);
                } else {
                    Toast.makeText(context, "文件下载异常", Toast.LENGTH_LONG).show();
                    exitAppDelayed(1000);
                }
            }

            @Override
            public void downloadProgress(Progress progress) {
                OcftLogger.info("downloadProgress");
                super.downloadProgress(progress);
                // fraction runs from 0 to 1. For example, 0.537 times 100 truncates to 53.
                int percentage = (int) (progress.fraction * 100);
                dialog.setProgress(percentage);
            }

            @Override
            public void onError(Response<File> response) {
                OcftLogger.info("onError");
                super.onError(response);
                ToastUtil.show(context, "更新下载失败");
                // Enables the upgrade button again so the user can retry. The progress area stays
                // visible at its last value.
                dialog.setButtonsEnabled(true);
            }
        };


        GetRequest request = (GetRequest) HttpManager.get(downloadUrl).tag(requestTag);
        request.execute(downloadCallback);

    }



    /**
     * 校验Apk
     *
     * @param filePath 文件
     * @param md5      文件md5
     */
    private boolean verifyApp(String filePath, String md5) {
        boolean result = false;
        File localFile = new File(filePath);
        // A missing file, a failed hash or a null expected md5 all give false, because
        // equalsIgnoreCase(null) returns false.
        if (localFile.exists()) {
            String fileMD5 = Md5Util.computeFileMd5(localFile);
            Log.d("UpgradeManager", "verifyApp fileMd5:" + fileMD5 + " md5:" + md5);
            if (fileMD5 != null && fileMD5.equalsIgnoreCase(md5)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 安装apk文件
     *
     * @param filePath 文件路径
     */
    private void installApk(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Runs chmod 644 so other processes can read the file. The process is started but not
            // awaited, and an IOException is ignored.
            String[] command = {"chmod", "644", filePath};
            new ProcessBuilder(command).start();
        } catch (IOException e) {
        }
        try {
            // From Android 7, file URIs cannot be passed to other apps, so the APK goes through a
            // FileProvider whose authority is the package name plus ".provider". That provider
            // must be declared with a path covering the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                OcftLogger.info("context.getApplicationInfo().packageName=" + context.getApplicationInfo().packageName );
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri apkUri =
                        FileProvider.getUriForFile(context.getApplicationContext(),
                                context.getApplicationInfo().packageName+".provider", new File(filePath));
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            } else {
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android" +
                        ".package-archive");
                // setFlags replaces the flags; a plain file URI needs no read grant.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Any failure, such as a missing provider or no activity to handle the intent, is only
            // logged.
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            OcftLogger.error("install app error!!!");
        }

    }

    /**
     * 获取存放apk文件的路径。
     */
    private File getUpgradeDir() {
        // Returns null when external storage is not mounted. Otherwise it creates the two
        // directory levels if they are absent, but does not check the mkdir results, so the
        // returned directory may not exist.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File baseDir = Environment.getExternalStorageDirectory();
        File appDir = new File(baseDir, "ZNSP");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File upgradeDir = new File(appDir, "upgrade");
        if (!upgradeDir.exists()) {
            upgradeDir.mkdir();
        }

        return upgradeDir;
    }

    /**
     * 设置检查更新回调
     */
    public void setCallback(UpgradeCallback callback) {
        // Set this before checkUpdate; with a null callback the results are not reported anywhere.
        this.callback = callback;
    }

    /**
     * 延迟退出应用
     */
    private void exitAppDelayed(long delayMillis) {
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("UpgradeManager", "exitApp");
                AppContext.getInstance().exitApp();
            }
        }, delayMillis);
    }

    /**
     * 设置是否自动安装新版本。默认为true。
     */
    public void setAutoInstall(boolean enabled) {
        // Affects only updates found after the call; a dialog already shown stays open.
        this.autoInstall = enabled;
    }
}
