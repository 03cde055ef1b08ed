package com.telravo.repairedoutside.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * 功能：闪屏
 */
@Instrumented
public class SplashActivity extends AppCompatActivity {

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

    private native void c();

    private native boolean d();

    private native void e();

    private native void f();

    protected native int a();

    public native void b();

    @Override
    public native void finish();

    @Override
    public native void onCreate(Bundle savedInstanceState);

    @Override
    public native void onPause();

    @Override
    protected native void onRestart();

    @Override
    public native void onResume();

    @Override
    public native void onStart();

    @Override
    public native void onStop();
}
