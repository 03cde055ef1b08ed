package com.telravo.repairedoutside.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreza.agent.android.instrumentation.Instrumented;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码界面
 */
@Instrumented
public class PasswordChangeActivity extends AppCompatActivity {

    /**
     * The views and flags below are private, so nested classes reach them only through the static
     * access$ methods.
     */
    private LinearLayout layoutPhone;
    private EditText etPhone;
    private EditText etVerifyCode;
    private TextView tvReceiveCode;
    private Button btnVerify;
    private TextView tvTitle;
    private LinearLayout layoutPassword;
    private EditText pswEditText;
    private EditText newPswEditText;
    private ImageView ivPsw;
    private ImageView ivNewPsw;
    private Button btnSubmit;

    /**
     * Both flags start false, so neither input counts as entered until something sets it.
     */
    private boolean inputPhone = false;
    private boolean inputPsw = false;
    private Timer timer;
    private TimerTask timerTask;
    private int time = 0;
    private final int mTime = 60;
    /**
     * Package-private so the $4 callback can write it directly. $4 sets it only when the result
     * code is "0000".
     */
    String token;

    /**
     * Setter bridges: each stores the value on the given activity and returns that same value, as
     * an assignment expression would.
     */
    static int access$1500(PasswordChangeActivity activity, int time) {
        activity.time = time;
        return time;
    }

    static Timer access$1800(PasswordChangeActivity activity, Timer timer) {
        activity.timer = timer;
        return timer;
    }

    static TimerTask access$2000(PasswordChangeActivity activity, TimerTask timerTask) {
        activity.timerTask = timerTask;
        return timerTask;
    }

    /**
     * Call bridges that let nested classes run the private methods g, h, d, f and e.
     */
    static void access$2100(PasswordChangeActivity activity) {
        activity.g();
    }

    static void access$2200(PasswordChangeActivity activity) {
        activity.h();
    }

    static void access$2300(PasswordChangeActivity activity) {
        activity.d();
    }

    static void access$2400(PasswordChangeActivity activity) {
        activity.f();
    }

    static void access$2500(PasswordChangeActivity activity) {
        activity.e();
    }

    static int access$2700(PasswordChangeActivity activity) {
        return activity.time;
    }

    static TextView access$2800(PasswordChangeActivity activity) {
        return activity.tvReceiveCode;
    }

    static Timer access$2900(PasswordChangeActivity activity) {
        return activity.timer;
    }

    static TimerTask access$3000(PasswordChangeActivity activity) {
        return activity.timerTask;
    }

    /**
     * Post-decrement: returns the value before lowering it. For example, if time is 60, this
     * returns 60 and leaves 59.
     */
    static int access$3100(PasswordChangeActivity activity) {
        return activity.time--;
    }

    private native boolean a(String p0);

    private native boolean b(String p0);

    private native void d();

    private native void e();

    private native void f();

    private native void g();

    private native void h();

    /**
     * Package-private rather than private, so $4 can call it without a bridge.
     */
    final native void i();

    public native void a();

    public native void b();

    public native void c();

    @Override
    public native void finish();

    @Override
    public native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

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
