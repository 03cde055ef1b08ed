package com.telravo.repairedoutside.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.rapairedoutside.sdk.upgrade.UpgradeManager;
import com.telravo.repairedoutside.R;
import com.telravo.repairedoutside.login.UserInfo;
import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * 登录界面
 */
@Instrumented
public class LoginActivity extends AppCompatActivity {

    private boolean upgradeChecked = false;
    /**
     * Starts null and is handed out unchecked by onActivityResult and access$2800, so every
     * receiver must accept null.
     */
    private UpgradeManager upgradeInfo = null;
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private CheckBox rememberAccountBox;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
    private TextView hintText;
    private ImageView logoImage;
    private TextView versionText;
    private TextView protocolText;
    private TextView serviceText;

    private boolean loggingIn;

    // Accessors used by the listener classes declared in their own files
    static void access$1500(LoginActivity activity) {
        activity.f();
    }

    static void access$1600(LoginActivity activity, UpgradeManager upgradeManager) {
        activity.a(upgradeManager);
    }

    static void access$1800(LoginActivity activity, UserInfo info, String mobile) {
        activity.a(info, mobile);
    }

    static void access$2000(LoginActivity activity, String mobile) {
        activity.b(mobile);
    }

    static void access$2100(LoginActivity activity) {
        activity.e();
    }

    static Activity access$2300(LoginActivity activity) {
        return activity.l();
    }

    static void access$2400(LoginActivity activity) {
        activity.c();
    }

    static Context access$2500(LoginActivity activity) {
        return activity.m();
    }

    static void access$2600(LoginActivity activity) {
        activity.k();
    }

    static void access$2700(LoginActivity activity) {
        activity.g();
    }

    /**
     * Returns the live field, so callers see whatever value it holds at call time, including null.
     */
    static UpgradeManager access$2800(LoginActivity activity) {
        return activity.upgradeInfo;
    }

    static void access$2900(LoginActivity activity) {
        activity.j();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is handled only on API 30 and above, where
        // Environment.isExternalStorageManager() exists. On older versions or other codes the
        // result is ignored.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= 30) {
            // The grant is read from Environment, not from resultCode, so the outcome does not
            // depend on how the settings screen returned.
            if (Environment.isExternalStorageManager()) {
                b(this.upgradeInfo);
            } else {
                // On denial the user is told storage permission failed. upgradeInfo is still
                // passed on, so handling continues on both paths.
                ToastUtil.show(m(), "存储权限获取失败");
                a(this.upgradeInfo);
            }
        }
    }

    private native void a(Activity activity, String text);

    private native void a(UpgradeManager manager);

    private native void a(UserInfo userInfo);

    private native void a(UserInfo userInfo, String mobile);

    public static native boolean a(String text);

    private native void b(UpgradeManager manager);

    private native void b(String mobile);

    private native void c();

    private native boolean c(String text);

    private native void d();

    private native boolean d(String text);

    private native void e();

    final native void e(String userId);

    private native void f();

    private native void g();

    private native void h();

    private native void i();

    private native void j();

    private native void k();

    private native Activity l();

    private native Context m();

    private native void n();

    public native void a();

    public native void b();

    @Override
    public native void finish();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        logoImage = (ImageView) findViewById(R.id.iv_logo);
        accountInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_password);
        rememberAccountBox = (CheckBox) findViewById(R.id.cb_remember);
        loginButton = (Button) findViewById(R.id.btn_login);
        hintText = (TextView) findViewById(R.id.tv_hint);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        protocolText = (TextView) findViewById(R.id.tv_protocol);
        serviceText = (TextView) findViewById(R.id.tv_service);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected native void onDestroy();

    @Override
    public native void onPause();

    @Override
    protected native void onRestart();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public native void onStop();
}
