package com.telravo.repairedoutside.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pingan.papush.push.util.PushUtils;
import com.telravo.rapairedoutside.sdk.web.WebConfig;
import com.telravo.repairedoutside.R;
import com.telravo.user.UserManager;
import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * 功能：闪屏
 */
@Instrumented
public class SplashActivity extends AppCompatActivity {

    private static final long SPLASH_MILLIS = 2000L;
    private RelativeLayout splashLayout;
    /**
     * Starts false. setNavigating lets nested classes set it, and it returns the value just stored.
     */
    private boolean navigating = false;

    /**
     * Returns whatever canHandOver() returns. As that is private, nested classes need this bridge to call
     * it.
     */
    static boolean canHandOver(SplashActivity activity) {
        return activity.canHandOver();
    }

    static boolean setNavigating(SplashActivity activity, boolean navigating) {
        activity.navigating = navigating;
        return navigating;
    }

    static void handOver(SplashActivity activity) {
        activity.handOver();
    }

    /**
     * Posts the hand-over to the login screen, due once the splash has shown for its time.
     */
    private void scheduleHandOver() {
        splashLayout.postDelayed(new HandOverTask(this), SPLASH_MILLIS);
    }

    /**
     * True while the splash may still hand over: not yet navigating and not finishing.
     */
    private boolean canHandOver() {
        return !navigating && !isFinishing();
    }

    /**
     * Opens the login screen and closes the splash. Started by a tapped push notification while a
     * user is logged in, it opens the web container at the message instead.
     */
    private void handOver() {
        if (UserManager.getInstance().isLoggedIn() && getIntent().hasExtra("ex")) {
            WebConfig.getInstance().setMsgType(PushUtils.parseMsgFromIntent(getIntent()).getStringExtra("msgType"));
            WebConfig.getInstance().openDirect(this, WebConfig.getInstance().getUrl());
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    /**
     * The splash covers the whole screen, status bar included.
     */
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected int getContentLayoutId() {
        return R.layout.activity_splash;
    }

    public void initViews() {
        splashLayout = findViewById(R.id.rl_splash);
        scheduleHandOver();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(getContentLayoutId());
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runnable that keeps the splash activity referenced until the runnable is released.
     */
    static class HandOverTask implements Runnable {

        final SplashActivity activity;

        HandOverTask(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs at most once: the flag is set before the hand-over, so a second run does nothing.
            if (SplashActivity.canHandOver(activity)) {
                SplashActivity.setNavigating(activity, true);
                SplashActivity.handOver(activity);
            }
        }
    }
}
