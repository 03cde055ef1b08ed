/*
 * Application entry point. On create it gives WebView data a per-process directory, runs
 * modifyBaiduLocationUrl, initialises ConfigManager from EnvConfig, and installs crash handling
 * that depends on the environment.
 */
package com.telravo.repairedoutside;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.b.a.a;
import com.telravo.base.AppContext;
import com.telravo.base.activity.ExitCallback;
import com.telravo.base.log.CrashReporter;
import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.BaseApplication;
import com.ixreza.agent.android.harvest.Statistics;

public class HomeApplication  extends BaseApplication implements ExitCallback {

    @Override
    public void onCreate() {
        super.onCreate();
        OcftLogger.info("onCreate");

        // The WebView directory suffix must be set before any WebView is created in the process,
        // so it runs first.
        configureWebViewProcess();
        modifyBaiduLocationUrl();

        ConfigManager.getInstance().init(this, this, EnvConfig.useTestEnv(), EnvConfig.isDebug(), EnvConfig.isEncrypt());
        // In test builds, uncaught exceptions go to Statistics and the app exits, replacing the
        // default handler. Other builds use CrashReporter.
        if(EnvConfig.useTestEnv()){
            new CrashHandler(new CrashHandler.OnCrashListener() {
                @Override
                public void onUncaughtException(Thread thread, Throwable e) {
                    // 上传apm崩溃报告
                    Statistics.setUserException(e.getMessage(), "" , e.getLocalizedMessage());
                    AppContext.getInstance().exitApp();
                }
            });
        } else {
            CrashReporter.getInstance().init(this, false);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns early when the first check is true; otherwise the second call runs.
     */
    private void modifyBaiduLocationUrl() {
        if (a.a((Context) this)) {
            return;
        }

        a.a(this);
    }

    /**
     * Android 9和以上的webView
     */
    private void configureWebViewProcess() {
        //Android 9.0 多进程时为非主进程的 webview 设置单独的数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            OcftLogger.verbose("processName=" + processName);
            String packageName = getPackageName();
            // Example: a process named com.telravo.repairedoutside:web gets that full name as its
            // suffix, while the main process keeps the default directory.
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void onExit() {

    }
}
