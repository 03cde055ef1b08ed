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
     * Starts false. access$1600 lets nested classes set it, and it returns the value just stored.
     */
    private boolean navigating = false;

    /**
     * Returns whatever d() returns. Because d is private, nested classes need this bridge to call
     * it.
     */
    static boolean access$1500(SplashActivity activity) {
        return activity.d();
    }

    static boolean access$1600(SplashActivity activity, boolean navigating) {
        activity.navigating = navigating;
        return navigating;
    }

    static void access$1800(SplashActivity activity) {
        activity.e();
    }

    /**
     * Posts the hand-over to the login screen, due once the splash has shown for its time.
     */
    private void c() {
        splashLayout.postDelayed(new SplashActivity$1(this), SPLASH_MILLIS);
    }

    /**
     * True while the splash may still hand over: not yet navigating and not finishing.
     */
    private boolean d() {
        return !navigating && !isFinishing();
    }

    /**
     * Opens the login screen and closes the splash. Started by a tapped push notification while a
     * user is logged in, it opens the web container at the message instead.
     */
    private void e() {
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
    private void f() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected int a() {
        return R.layout.activity_splash;
    }

    public void b() {
        splashLayout = (RelativeLayout) findViewById(R.id.rl_splash);
        c();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f();
        setContentView(a());
        b();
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
}
