package com.telravo.repairedoutside.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravo.base.net.HttpManager;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.repairedoutside.R;
import com.ixreza.agent.android.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;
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

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private boolean a(String p0) {
        return p0 != null && p0.matches("1\\d{10}");
    }

    /**
     * The SMS code has 6 digits.
     */
    private boolean b(String p0) {
        return p0 != null && p0.matches("\\d{6}");
    }

    /**
     * Sends the code to the phone; $3 starts the countdown.
     */
    private void d() {
        String phone = etPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtil.show(this, getString(R.string.password_phone_empty));
            return;
        }
        if (!a(phone)) {
            ToastUtil.show(this, getString(R.string.password_phone_invalid));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobileNo", phone);
        HttpManager.post("https://host.example/api/ros/gateway/v2/app/password/messageCode/send")
                .params(map)
                .custSafe()
                .execute(new PasswordChangeActivity$3(this));
    }

    /**
     * Checks the code; $4 keeps the token and shows the password step.
     */
    private void e() {
        String phone = etPhone.getText().toString().trim();
        String code = etVerifyCode.getText().toString().trim();
        if (!a(phone)) {
            ToastUtil.show(this, getString(R.string.password_phone_invalid));
            return;
        }
        if (!b(code)) {
            ToastUtil.show(this, getString(R.string.password_code_invalid));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobileNo", phone);
        map.put("verifyCode", code);
        HttpManager.post("https://host.example/api/ros/gateway/v2/app/password/messageCode/check")
                .params(map)
                .custSafe()
                .execute(new PasswordChangeActivity$4(this));
    }

    /**
     * Sends the new password with the token; unequal passwords are refused on screen.
     */
    private void f() {
        String psw = pswEditText.getText().toString();
        if (!psw.equals(newPswEditText.getText().toString())) {
            ToastUtil.show(this, getString(R.string.password_not_same));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobileNo", etPhone.getText().toString().trim());
        map.put("token", token);
        map.put("password", psw);
        HttpManager.post("https://host.example/api/ros/gateway/v2/app/password/reset")
                .params(map)
                .custSafe()
                .execute(new PasswordChangeActivity$5(this));
    }

    /**
     * The eye icons show and hide their password.
     */
    private void g() {
        a(pswEditText, ivPsw);
    }

    private void h() {
        a(newPswEditText, ivNewPsw);
    }

    private void a(EditText editText, ImageView eye) {
        boolean shown = editText.getTransformationMethod() == null;
        editText.setTransformationMethod(shown ? PasswordTransformationMethod.getInstance() : null);
        eye.setImageResource(shown ? R.drawable.common_inputbox_ic_eye_disable : R.drawable.common_inputbox_ic_eye_nor);
        editText.setSelection(editText.length());
    }

    /**
     * The code was verified: the password step replaces the phone step.
     */
    final void i() {
        layoutPhone.setVisibility(View.GONE);
        layoutPassword.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.password_new_title);
    }

    /**
     * The verify button needs a phone and a code.
     */
    public void a() {
        inputPhone = etPhone.length() > 0;
        btnVerify.setEnabled(inputPhone && etVerifyCode.length() > 0);
    }

    /**
     * The submit button needs both passwords.
     */
    public void b() {
        inputPsw = pswEditText.length() > 0;
        btnSubmit.setEnabled(inputPsw && newPswEditText.length() > 0);
    }

    /**
     * The 60-second countdown on tvReceiveCode, ticked by $6.
     */
    public void c() {
        if (timer != null) {
            timer.cancel();
        }
        time = mTime;
        tvReceiveCode.setEnabled(false);
        timer = new Timer();
        timerTask = new PasswordChangeActivity$6(this);
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        layoutPhone = findViewById(R.id.layoutPhone);
        etPhone = findViewById(R.id.etPhone);
        etVerifyCode = findViewById(R.id.etVerifyCode);
        tvReceiveCode = findViewById(R.id.tvReceiveCode);
        btnVerify = findViewById(R.id.btnVerify);
        tvTitle = findViewById(R.id.tvTitle);
        layoutPassword = findViewById(R.id.layoutPassword);
        pswEditText = findViewById(R.id.pswEditText);
        newPswEditText = findViewById(R.id.newPswEditText);
        ivPsw = findViewById(R.id.ivPsw);
        ivNewPsw = findViewById(R.id.ivNewPsw);
        btnSubmit = findViewById(R.id.btnSubmit);

        tvTitle.setOnClickListener(new PasswordChangeActivity$1(this));
        etPhone.addTextChangedListener(new PasswordChangeActivity$2(this));
        tvReceiveCode.setOnClickListener(new PasswordChangeActivity$7(this));
        btnVerify.setOnClickListener(new PasswordChangeActivity$8(this));
        btnSubmit.setOnClickListener(new PasswordChangeActivity$9(this));
        ivPsw.setOnClickListener(new PasswordChangeActivity$10(this));
        pswEditText.addTextChangedListener(new PasswordChangeActivity$11(this));
        newPswEditText.addTextChangedListener(new PasswordChangeActivity$12(this));
        ivNewPsw.setOnClickListener(new PasswordChangeActivity$13(this));
        etVerifyCode.addTextChangedListener(new PasswordChangeActivity$14(this));
        a();
        b();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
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
