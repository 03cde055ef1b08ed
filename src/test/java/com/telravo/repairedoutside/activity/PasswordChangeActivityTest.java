/*
 * Drives PasswordChangeActivity under Robolectric against ApiServer through its three steps:
 * requesting an SMS code, verifying it, and setting the new password. Each test opens a fresh
 * activity, then uses the helpers in order: requestCode, then verify, since verify types the code
 * that requestCode caused ApiServer to record. The server and Robolectric's toast record are
 * shared across tests, so both are reset before each test. Server replies arrive asynchronously,
 * so outcomes are awaited with until(...) rather than asserted right after a click.
 */
package com.telravo.repairedoutside.activity;

import static com.telravo.base.net.Await.until;
import static com.telravo.repairedoutside.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telravo.repairedoutside.R;
import standin.api.ApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The password reset screen against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeActivityTest {

    /**
     * Eleven digits. The activity's phone check accepts this, but it rejects "12345".
     */
    private static final String PHONE = "13800000001";

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests, whereas setUp starts the server before every test.
        ApiServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // Clears the server's state so that lastSmsCode(PHONE) reflects only codes requested by
        // this test. requestCode depends on this to tell that a new code has arrived.
        ApiServer.reset();
        // Drops toasts from earlier tests so that toast() cannot match a stale message.
        ShadowToast.reset();
    }

    @Test
    public void codeRequestStartsTheCountdownUntilItEnds() throws Exception {
        PasswordChangeActivity activity = open();
        TextView receive = activity.findViewById(R.id.tvReceiveCode);
        receive.performClick();
        // An empty phone field is rejected before any request is made.
        assertEquals("请输入手机号", toast());
        text(activity, R.id.etPhone, "12345");
        receive.performClick();
        assertEquals("请输入正确的手机号", toast());
        // No code is recorded for an invalid number, so the format check blocks the request.
        assertNull(ApiServer.lastSmsCode("12345"));

        text(activity, R.id.etPhone, PHONE);
        receive.performClick();
        // The regex matches a seconds count such as "59s". The button stays disabled while the
        // count is shown.
        until(() -> !receive.isEnabled() && receive.getText().toString().matches("\\d+s"));
        assertNotNull(ApiServer.lastSmsCode(PHONE));

        // Forces the remaining time to zero so the test need not wait out the countdown. The
        // button then returns to its original label.
        PasswordChangeActivity.setTime(activity, 0);
        until(receive::isEnabled);
        assertEquals("获取验证码", receive.getText().toString());
    }

    @Test
    public void verifiedCodeLeadsToThePasswordStep() throws Exception {
        PasswordChangeActivity activity = open();
        requestCode(activity);
        // Chooses a code that cannot be the one sent: "111111" if the server sent "000000", and
        // "000000" otherwise.
        text(activity, R.id.etVerifyCode, "000000".equals(ApiServer.lastSmsCode(PHONE)) ? "111111" : "000000");
        activity.findViewById(R.id.btnVerify).performClick();
        until(() -> "验证码错误或已过期".equals(toast()));
        // After a wrong code the password step stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPassword).getVisibility());

        verify(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPhone).getVisibility());
        // A successful verify hides the phone step and stores the token that the submit step
        // sends.
        assertNotNull(activity.token);
    }

    @Test
    public void newPasswordIsSetAndReportedAsLogout() throws Exception {
        PasswordChangeActivity activity = open();
        requestCode(activity);
        verify(activity);
        View submit = activity.findViewById(R.id.btnSubmit);
        EditText psw = activity.findViewById(R.id.pswEditText);
        assertFalse(submit.isEnabled());
        text(activity, R.id.pswEditText, "NewPass123");
        // One filled field is not enough. Submit enables only once both fields hold text, even if
        // they differ, as with NewPass123 and NewPass124.
        assertFalse(submit.isEnabled());
        text(activity, R.id.newPswEditText, "NewPass124");
        assertTrue(submit.isEnabled());

        // The first click shows the password in plain text (no transformation). The second click
        // masks it again.
        activity.findViewById(R.id.ivPsw).performClick();
        assertNull(psw.getTransformationMethod());
        activity.findViewById(R.id.ivPsw).performClick();
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);

        submit.performClick();
        // The mismatch is caught on submit, and the activity stays open.
        assertEquals("两次输入的密码不一致", toast());
        text(activity, R.id.newPswEditText, "NewPass123");
        submit.performClick();
        until(activity::isFinishing);
        // 100 is the result code the activity sets after a successful reset.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals("密码重置成功，下次登录使用新密码！", toast());
    }

    @Test
    public void expiredTokenShowsTheServerMessage() throws Exception {
        PasswordChangeActivity activity = open();
        requestCode(activity);
        verify(activity);
        // Replacing the token makes the server reject the reset. The activity then shows the
        // server's message instead of finishing.
        activity.token = "expired";
        text(activity, R.id.pswEditText, "NewPass123");
        text(activity, R.id.newPswEditText, "NewPass123");
        activity.findViewById(R.id.btnSubmit).performClick();
        until(() -> "验证已失效，请重新获取验证码".equals(toast()));
        assertFalse(activity.isFinishing());
    }

    private static PasswordChangeActivity open() {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        return Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
    }

    private static void requestCode(PasswordChangeActivity activity) throws Exception {
        text(activity, R.id.etPhone, PHONE);
        activity.findViewById(R.id.tvReceiveCode).performClick();
        // Waits until the server has recorded a code for PHONE.
        until(() -> ApiServer.lastSmsCode(PHONE) != null);
    }

    private static void verify(PasswordChangeActivity activity) throws Exception {
        // Types the exact code the server sent.
        text(activity, R.id.etVerifyCode, ApiServer.lastSmsCode(PHONE));
        activity.findViewById(R.id.btnVerify).performClick();
        // The password step becoming visible is the sign that verification succeeded.
        until(() -> activity.findViewById(R.id.layoutPassword).getVisibility() == View.VISIBLE);
    }

    private static void text(PasswordChangeActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
