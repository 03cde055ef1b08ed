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
     * bridge methods.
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
    private final int countdownSeconds = 60;
    /**
     * Package-private so CheckCodeCallback can write it directly. It sets it only when the result
     * code is "0000".
     */
    String token;

    /**
     * Setter bridges: each stores the value on the given activity and returns that same value, as
     * an assignment expression would.
     */
    static int setTime(PasswordChangeActivity activity, int time) {
        activity.time = time;
        return time;
    }

    static Timer setTimer(PasswordChangeActivity activity, Timer timer) {
        activity.timer = timer;
        return timer;
    }

    static TimerTask setTimerTask(PasswordChangeActivity activity, TimerTask timerTask) {
        activity.timerTask = timerTask;
        return timerTask;
    }

    /**
     * Call bridges that let nested classes run the private methods of the same names.
     */
    static void togglePassword(PasswordChangeActivity activity) {
        activity.togglePassword();
    }

    static void toggleNewPassword(PasswordChangeActivity activity) {
        activity.toggleNewPassword();
    }

    static void sendCode(PasswordChangeActivity activity) {
        activity.sendCode();
    }

    static void resetPassword(PasswordChangeActivity activity) {
        activity.resetPassword();
    }

    static void checkCode(PasswordChangeActivity activity) {
        activity.checkCode();
    }

    static int getTime(PasswordChangeActivity activity) {
        return activity.time;
    }

    static TextView getReceiveCodeView(PasswordChangeActivity activity) {
        return activity.tvReceiveCode;
    }

    static Timer getTimer(PasswordChangeActivity activity) {
        return activity.timer;
    }

    static TimerTask getTimerTask(PasswordChangeActivity activity) {
        return activity.timerTask;
    }

    /**
     * Post-decrement: returns the value before lowering it. For example, if time is 60, this
     * returns 60 and leaves 59.
     */
    static int countDown(PasswordChangeActivity activity) {
        return activity.time--;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private boolean isMobileNumber(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * The SMS code has 6 digits.
     */
    private boolean isSmsCode(String text) {
        return text != null && text.matches("\\d{6}");
    }

    /**
     * Sends the code to the phone; SendCodeCallback starts the countdown.
     */
    private void sendCode() {
        String phone = etPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtil.show(this, getString(R.string.password_phone_empty));
            return;
        }
        if (!isMobileNumber(phone)) {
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
     * Checks the code; CheckCodeCallback keeps the token and shows the password step.
     */
    private void checkCode() {
        String phone = etPhone.getText().toString().trim();
        String code = etVerifyCode.getText().toString().trim();
        if (!isMobileNumber(phone)) {
            ToastUtil.show(this, getString(R.string.password_phone_invalid));
            return;
        }
        if (!isSmsCode(code)) {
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
    private void resetPassword() {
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
    private void togglePassword() {
        togglePasswordShown(pswEditText, ivPsw);
    }

    private void toggleNewPassword() {
        togglePasswordShown(newPswEditText, ivNewPsw);
    }

    private void togglePasswordShown(EditText editText, ImageView eye) {
        boolean shown = editText.getTransformationMethod() == null;
        editText.setTransformationMethod(shown ? PasswordTransformationMethod.getInstance() : null);
        eye.setImageResource(shown ? R.drawable.common_inputbox_ic_eye_disable : R.drawable.common_inputbox_ic_eye_nor);
        editText.setSelection(editText.length());
    }

    /**
     * The code was verified: the password step replaces the phone step.
     */
    final void showPasswordStep() {
        layoutPhone.setVisibility(View.GONE);
        layoutPassword.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.password_new_title);
    }

    /**
     * The verify button needs a phone and a code.
     */
    public void updateVerifyButton() {
        inputPhone = etPhone.length() > 0;
        btnVerify.setEnabled(inputPhone && etVerifyCode.length() > 0);
    }

    /**
     * The submit button needs both passwords.
     */
    public void updateSubmitButton() {
        inputPsw = pswEditText.length() > 0;
        btnSubmit.setEnabled(inputPsw && newPswEditText.length() > 0);
    }

    /**
     * The 60-second countdown on tvReceiveCode, ticked by CountdownTask.
     */
    public void startCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        time = countdownSeconds;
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
        updateVerifyButton();
        updateSubmitButton();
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
