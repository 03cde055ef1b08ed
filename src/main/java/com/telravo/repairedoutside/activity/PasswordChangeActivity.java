/*
 * Drives a two-step password reset screen: the user enters a mobile number, requests an SMS code,
 * has it checked, then types a new password twice. Clicks and text changes reach the activity
 * through static nested listener classes that each hold a reference to it. Three HTTP callbacks
 * either move the flow on or toast the server's message. The token that resetPassword sends is
 * only set when the code check returns "0000", and that same callback swaps the phone layout for
 * the password layout. A Timer drives a 60-second resend countdown whose time, timer and timerTask
 * fields are read and written from both the timer thread and the UI thread.
 */
package com.telravo.repairedoutside.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.ResponseCallback;
import com.telravo.base.net.model.Response;
import com.telravo.rapairedoutside.sdk.base.KeyboardUtil;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.repairedoutside.R;
import com.telravo.repairedoutside.http.Model;
import com.telravo.repairedoutside.login.VerifyCode;
import com.ixreza.agent.android.harvest.crash.CrashTrail;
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
    /**
     * Source of the mobile number for all three requests; each request reads it trimmed.
     */
    private EditText etPhone;
    private EditText etVerifyCode;
    /**
     * Acts as the "get code" button. It stays disabled while a countdown runs and is re-enabled by
     * CountdownEnd.
     */
    private TextView tvReceiveCode;
    private Button btnVerify;
    /**
     * Clicking the title closes the screen, and it changes to the new-password title once the code
     * is verified.
     */
    private TextView tvTitle;
    /**
     * Hidden until showPasswordStep runs, which makes it visible in place of layoutPhone.
     */
    private LinearLayout layoutPassword;
    private EditText pswEditText;
    private EditText newPswEditText;
    private ImageView ivPsw;
    private ImageView ivNewPsw;
    private Button btnSubmit;

    /**
     * Assigned in updateVerifyButton as "phone field non-empty" and combined there with the code
     * field's length.
     */
    private boolean inputPhone = false;
    /**
     * Assigned in updateSubmitButton as "first password non-empty" and combined there with the
     * second field's length.
     */
    private boolean inputPsw = false;
    /**
     * At most one countdown timer at a time: startCountdown cancels any existing one before making
     * a new one, and CountdownEnd sets this to null.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds still to show. CountdownTask reads it on the timer thread, while CountdownTick
     * decrements it on the UI thread.
     */
    private int time = 0;
    private final int countdownSeconds = 60;
    /**
     * Package-private so CheckCodeCallback can write it directly. It sets it only when the result
     * code is "0000".
     */
    String token;

    /**
     * Stores the value and returns it, so a caller can use the assignment as an expression.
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
     * Post-decrement: returns the value before lowering it. With time at 60 it returns 60 and
     * leaves 59, so the first tick shows 60.
     */
    static int countDown(PasswordChangeActivity activity) {
        return activity.time--;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private boolean isMobileNumber(String text) {
        // String.matches must cover the whole text, so "12345678901" passes while "2345678901" (10
        // digits) and "123456789012" (12 digits) fail.
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * The SMS code has 6 digits.
     */
    private boolean isSmsCode(String text) {
        // Exactly six digits: "123456" passes, "12345" and "12a456" fail.
        return text != null && text.matches("\\d{6}");
    }

    /**
     * Sends the code to the phone; SendCodeCallback starts the countdown.
     */
    private void sendCode() {
        // Trimmed so that stray spaces do not cause the format check to fail. The empty case is
        // tested first so the user sees a distinct message rather than the invalid-format one.
        String phone = etPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtil.show(this, getString(R.string.password_phone_empty));
            return;
        }
        if (!isMobileNumber(phone)) {
            ToastUtil.show(this, getString(R.string.password_phone_invalid));
            return;
        }
        // The request carries only the number. The countdown starts in SendCodeCallback, not here,
        // so a failed send leaves the button enabled.
        Map<String, String> map = new HashMap<>();
        map.put("mobileNo", phone);
        HttpManager.post("https://host.example/api/ros/gateway/v2/app/password/messageCode/send")
                .params(map)
                .custSafe()
                .execute(new SendCodeCallback(this));
    }

    /**
     * Checks the code; CheckCodeCallback keeps the token and shows the password step.
     */
    private void checkCode() {
        String phone = etPhone.getText().toString().trim();
        String code = etVerifyCode.getText().toString().trim();
        // Unlike sendCode there is no separate empty check, so an empty phone field gets the
        // invalid-format message.
        if (!isMobileNumber(phone)) {
            ToastUtil.show(this, getString(R.string.password_phone_invalid));
            return;
        }
        // The verify button is enabled whenever both fields are non-empty, so these format checks
        // are what stop a short code such as "123" from being sent.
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
                .execute(new CheckCodeCallback(this));
    }

    /**
     * Sends the new password with the token; unequal passwords are refused on screen.
     */
    private void resetPassword() {
        // Passwords are not trimmed, so "abc " and "abc" count as different and the request is not
        // sent.
        String psw = pswEditText.getText().toString();
        if (!psw.equals(newPswEditText.getText().toString())) {
            ToastUtil.show(this, getString(R.string.password_not_same));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobileNo", etPhone.getText().toString().trim());
        // Holds whatever CheckCodeCallback stored after a "0000" check result, and that check is
        // what reveals this step.
        map.put("token", token);
        map.put("password", psw);
        HttpManager.post("https://host.example/api/ros/gateway/v2/app/password/reset")
                .params(map)
                .custSafe()
                .execute(new ResetPasswordCallback(this));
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
        // A null transformation means the text is currently readable. In that case the password
        // mask is applied and the eye shows its disabled icon; otherwise the mask is removed and
        // the normal icon shows.
        boolean shown = editText.getTransformationMethod() == null;
        editText.setTransformationMethod(shown ? PasswordTransformationMethod.getInstance() : null);
        eye.setImageResource(shown ? R.drawable.common_inputbox_ic_eye_disable : R.drawable.common_inputbox_ic_eye_nor);
        // Puts the cursor back at the end of the text after the transformation is swapped.
        editText.setSelection(editText.length());
    }

    /**
     * The code was verified: the password step replaces the phone step.
     */
    final void showPasswordStep() {
        // Called from CheckCodeCallback after a successful check. The phone step is set to GONE so
        // it takes no space in the layout.
        layoutPhone.setVisibility(View.GONE);
        layoutPassword.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.password_new_title);
    }

    /**
     * The verify button needs a phone and a code.
     */
    public void updateVerifyButton() {
        // Checks only that the fields are non-empty; checkCode validates the format on click. A
        // phone of "123" with any code still enables the button.
        inputPhone = etPhone.length() > 0;
        btnVerify.setEnabled(inputPhone && etVerifyCode.length() > 0);
    }

    /**
     * The submit button needs both passwords.
     */
    public void updateSubmitButton() {
        // As with the verify button, only emptiness is checked here. Equality of the two passwords
        // is checked in resetPassword.
        inputPsw = pswEditText.length() > 0;
        btnSubmit.setEnabled(inputPsw && newPswEditText.length() > 0);
    }

    /**
     * The 60-second countdown on tvReceiveCode, ticked by CountdownTask.
     */
    public void startCountdown() {
        // Cancelling first stops two timers from decrementing the same time field if a countdown
        // is restarted.
        if (timer != null) {
            timer.cancel();
        }
        time = countdownSeconds;
        // Disabling the view blocks another send while the countdown runs; CountdownEnd re-enables
        // it.
        tvReceiveCode.setEnabled(false);
        timer = new Timer();
        timerTask = new CountdownTask(this);
        // Delay 0 with a 1000 ms period. Traced from 60, the runs show 60, 59, … 1. The run at
        // about 60 s then finds time 0 and posts CountdownEnd.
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

        // Every listener receives this activity, since the nested classes are static and have no
        // implicit outer reference.
        tvTitle.setOnClickListener(new TitleClickListener(this));
        etPhone.addTextChangedListener(new PhoneWatcher(this));
        tvReceiveCode.setOnClickListener(new ReceiveCodeClickListener(this));
        btnVerify.setOnClickListener(new VerifyClickListener(this));
        btnSubmit.setOnClickListener(new SubmitClickListener(this));
        ivPsw.setOnClickListener(new PasswordEyeClickListener(this));
        pswEditText.addTextChangedListener(new PasswordWatcher(this));
        newPswEditText.addTextChangedListener(new NewPasswordWatcher(this));
        ivNewPsw.setOnClickListener(new NewPasswordEyeClickListener(this));
        etVerifyCode.addTextChangedListener(new VerifyCodeWatcher(this));
        // Sets the initial button states from the fields' current text, as the watchers only fire
        // on later changes.
        updateVerifyButton();
        updateSubmitButton();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it no longer posts countdown updates once the activity is
        // destroyed.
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

    @Instrumented
    static class TitleClickListener implements View.OnClickListener {

        /**
         * Each listener and callback keeps this strong reference for as long as it is registered
         * or pending.
         */
        final PasswordChangeActivity activity;

        TitleClickListener(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Every click handler reports the click to CrashTrail before doing its work.
            CrashTrail.getInstance().onClickEventEnter(v, PasswordChangeActivity.class);
            this.activity.finish();
        }
    }

    static class PhoneWatcher implements TextWatcher {

        final PasswordChangeActivity activity;

        PhoneWatcher(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged does work; the other two callbacks are empty.
            this.activity.updateVerifyButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    static class SendCodeCallback extends ResponseCallback<Model<VerifyCode>> {

        final PasswordChangeActivity activity;

        SendCodeCallback(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Response<Model<VerifyCode>> response) {
            // Only result code "0000" starts the countdown. Any other code shows the server's message.
            if ("0000".equals(response.body().getResultCode())){
                activity.startCountdown();
            } else {
                ToastUtil.show(activity, response.body().getResultMsg());
            }
        }
    }

    /** 获取token */
    static class CheckCodeCallback extends ResponseCallback<Model<VerifyCode>> {

        /**
         * On a "0000" result it stores the returned token in the activity and shows the password
         * step; any other code toasts the server's message.
         */
        final PasswordChangeActivity activity;

        CheckCodeCallback(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Response<Model<VerifyCode>> response) {
            VerifyCode verifyCode = response.body().getResultObject();
            if ("0000".equals(response.body().getResultCode())){
                activity.token = verifyCode.getToken();
                // The token is assigned first, so showPasswordStep() already sees the new value.
                activity.showPasswordStep();
            } else {
                ToastUtil.show(activity, response.body().getResultMsg());
            }
        }
    }

    /**
     * Handles the reset request. Any code other than "0000" leaves the screen open so the user can
     * try again.
     */
    static class ResetPasswordCallback extends ResponseCallback<Model<VerifyCode>> {

        final PasswordChangeActivity activity;

        ResetPasswordCallback(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Response<Model<VerifyCode>> response) {
            // Any code other than "0000" shows the server's message.
            if ("0000".equals(response.body().getResultCode())){
                ToastUtil.show(activity,"密码重置成功，下次登录使用新密码！");
                // A caller that started this screen for a result receives result code 100 after a
                // successful reset.
                activity.setResult(100);
                activity.finish();

                // Hides the soft keyboard for the view that currently has focus, if any.
                KeyboardUtil.hideKeyboard(activity,activity.getCurrentFocus());
            } else {
                ToastUtil.show(activity, response.body().getResultMsg());
            }
        }
    }

    /**
     * Runs once a second on the Timer's thread and only decides which UI-thread step to post,
     * because views must be touched on the main thread.
     */
    static class CountdownTask extends TimerTask {

        final PasswordChangeActivity activity;

        CountdownTask(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Ticks on the timer thread; the screen is updated on the main thread.
            if (PasswordChangeActivity.getTime(this.activity) > 0) {
                this.activity.runOnUiThread(new CountdownTick(this));
            } else {
                this.activity.runOnUiThread(new CountdownEnd(this));
            }
        }
    }

    /**
     * Each run lowers time by one and shows the value it had before, formatted through
     * R.string.password_countdown.
     */
    static class CountdownTick implements Runnable {

        final CountdownTask task;

        CountdownTick(CountdownTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // countDown returns the old value, so the text and the field stay one step apart:
            // showing 1 leaves time at 0.
            PasswordChangeActivity.getReceiveCodeView(this.task.activity).setText(
                    this.task.activity.getString(R.string.password_countdown, PasswordChangeActivity.countDown(this.task.activity)));
        }
    }

    /**
     * Ends the countdown and resets all three shared fields, so that the next startCountdown
     * begins from a clean state.
     */
    static class CountdownEnd implements Runnable {

        final CountdownTask task;

        CountdownEnd(CountdownTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The countdown is over: the timer stops and the code can be asked for again.
            if (PasswordChangeActivity.getTimer(this.task.activity) != null) {
                // Cancelling both the timer and the task stops any further runs, including runs
                // already scheduled for this period.
                PasswordChangeActivity.getTimer(this.task.activity).cancel();
                PasswordChangeActivity.getTimerTask(this.task.activity).cancel();
            }
            // A null timer tells startCountdown and onDestroy that nothing remains to cancel.
            PasswordChangeActivity.setTimer(this.task.activity, null);
            PasswordChangeActivity.setTimerTask(this.task.activity, null);
            PasswordChangeActivity.setTime(this.task.activity, 0);
            TextView tvReceiveCode = PasswordChangeActivity.getReceiveCodeView(this.task.activity);
            tvReceiveCode.setText(R.string.password_get_code);
            tvReceiveCode.setEnabled(true);
        }
    }

    @Instrumented
    static class ReceiveCodeClickListener implements View.OnClickListener {

        final PasswordChangeActivity activity;

        ReceiveCodeClickListener(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, PasswordChangeActivity.class);
            // Validation happens inside sendCode, so a click with a bad number just toasts and
            // sends nothing.
            PasswordChangeActivity.sendCode(this.activity);
        }
    }

    @Instrumented
    static class VerifyClickListener implements View.OnClickListener {

        final PasswordChangeActivity activity;

        VerifyClickListener(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, PasswordChangeActivity.class);
            // checkCode validates the phone and the six-digit code before posting the check
            // request.
            PasswordChangeActivity.checkCode(this.activity);
        }
    }

    @Instrumented
    static class SubmitClickListener implements View.OnClickListener {

        final PasswordChangeActivity activity;

        SubmitClickListener(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, PasswordChangeActivity.class);
            // resetPassword refuses unequal passwords before anything is sent.
            PasswordChangeActivity.resetPassword(this.activity);
        }
    }

    @Instrumented
    static class PasswordEyeClickListener implements View.OnClickListener {

        final PasswordChangeActivity activity;

        PasswordEyeClickListener(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, PasswordChangeActivity.class);
            // Toggles masking of the first password field and switches its eye icon.
            PasswordChangeActivity.togglePassword(this.activity);
        }
    }

    static class PasswordWatcher implements TextWatcher {

        final PasswordChangeActivity activity;

        PasswordWatcher(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both password watchers call the same update, so the button reflects whichever field
            // changed last.
            this.activity.updateSubmitButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    static class NewPasswordWatcher implements TextWatcher {

        final PasswordChangeActivity activity;

        NewPasswordWatcher(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            this.activity.updateSubmitButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    @Instrumented
    static class NewPasswordEyeClickListener implements View.OnClickListener {

        final PasswordChangeActivity activity;

        NewPasswordEyeClickListener(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, PasswordChangeActivity.class);
            // Toggles masking of the confirm field independently of the first field.
            PasswordChangeActivity.toggleNewPassword(this.activity);
        }
    }

    static class VerifyCodeWatcher implements TextWatcher {

        final PasswordChangeActivity activity;

        VerifyCodeWatcher(PasswordChangeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The phone and code watchers share updateVerifyButton, so editing either field
            // re-evaluates both.
            this.activity.updateVerifyButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
