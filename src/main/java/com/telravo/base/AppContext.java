/*
 * Holds the Application and exit callback in a lazily created singleton, and sets up logging,
 * background monitoring, networking and activity tracking in one init call. getApplication throws
 * until init has stored the Application, and UserManager's constructor relies on it. When protect
 * is true, init also installs a background listener, shows a security warning, turns off web
 * debugging and gives HttpManager a TrustVerifier. exitApp finishes activities, then runs the
 * callback, then kills the process.
 */
package com.telravo.base;

import android.app.Application;
import android.os.Process;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.telravo.base.activity.ActivityLifecycleCallback;
import com.telravo.base.activity.ActivityStack;
import com.telravo.base.activity.BackgroundMonitor;
import com.telravo.base.activity.ExitCallback;
import com.telravo.base.util.AppInfo;
import com.telravo.base.log.OcftLogger;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.support.TrustVerifier;
import com.telravo.base.security.SafetyChecker;
import com.telravo.base.security.WebDebugHelper;

public class AppContext {
    private static AppContext instance;
    private Application application;
    private ExitCallback exitCallback;

    private AppContext() {
    }

    /**
     * Creates the instance on the first call, checking a second time under the class lock.
     */
    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }

        return instance;
    }

    /**
     * A null app is rejected before any field is written, so a failed call leaves earlier state as
     * it was. Setup order is logger, background monitor, network, then lifecycle callbacks.
     * Calling init twice registers a second ActivityLifecycleCallback.
     */
    public void init(@NonNull Application app, ExitCallback exitCallback, boolean debug, String logTag, boolean protect) {
        if (app == null) {
            throw new IllegalArgumentException("app is null");
        } else {
            this.application = app;
            this.exitCallback = exitCallback;
            OcftLogger.init(logTag, debug);
            this.initBackgroundMonitor(protect);
            this.initNetwork(debug, protect, logTag);
            this.registerLifecycleCallbacks();
        }
    }

    /**
     * The callback keeps ActivityStack and BackgroundMonitor in step with the app's activities.
     */
    private void registerLifecycleCallbacks() {
        this.application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallback());
    }

    /**
     * Finishes every tracked activity, calls the exit callback and then kills the process.
     */
    public void exitApp() {
        ActivityStack.getInstance().finishAll();
        if (this.exitCallback != null) {
            this.exitCallback.onExit();
        }
        // finish() only asks activities to close, so the exit callback runs before they are
        // destroyed, and the process dies right after.
        Process.killProcess(Process.myPid());

    }

    /**
     * Does nothing when protect is false, so no listener is installed and no warning is shown.
     */
    private void initBackgroundMonitor(boolean protect) {
        if (protect) {
            BackgroundMonitor.getInstance().setListener(new BackgroundMonitor.BackgroundListener() {
                @Override
                public void onStateChanged(boolean foreground) {
                    if (!foreground) {
                        // Shown on every switch to the background while protect is on.
                        Toast.makeText(AppContext.this.application, AppContext.this.application.getString(R.string.enter_background_running, AppInfo.getAppName(AppContext.this.application)), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // Runs once, during init, not on each background switch.
            SafetyChecker.getInstance().showSecurityWarning(this.application);
            WebDebugHelper.disableDebugging();
        }

    }

    /**
     * The verifier has to be set before HttpManager.init.
     */
    private void initNetwork(boolean isDebug, boolean protect, String tag) {
        if (protect) {
            TrustVerifier trustVerifier = new TrustVerifier();
            trustVerifier.setEnabled(true);
            // Accepted issuers come from the class-level list TrustVerifier.trustedIssuers.
            trustVerifier.setAllowedIssuers(TrustVerifier.trustedIssuers);
            HttpManager.getInstance().setSslConfig(trustVerifier);
        }

        // Both setSslConfig and setDebug come before init, following the ordering rule above.
        HttpManager.getInstance().setDebug(isDebug);
        HttpManager.getInstance().init(this.application, tag);
    }

    /**
     * Throws until init has run; the exception message names AppManager.
     */
    public Application getApplication() {
        if (this.application == null) {
            throw new RuntimeException("please init AppManager");
        } else {
            return this.application;
        }
    }
}
