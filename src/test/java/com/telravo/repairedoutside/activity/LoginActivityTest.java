/*
 * Exercises LoginActivity against ApiServer under Robolectric. It covers password and SMS-code
 * login, refusals shown as toasts, the remembered account, the agreement and password links, the
 * exit dialog, the return from storage settings and the upgrade check on entry. Tests drive the
 * screen through the helpers at the end: open() builds a fresh activity, login() fills the form
 * and submits through the keyboard's done action, and toast(), dialog() and popupMessage() read
 * what the screen showed. setUp resets the server and the user and marks u1001's device trusted,
 * so only u1002 goes through the SMS step.
 */
package com.telravo.repairedoutside.activity;

import static com.telravo.base.net.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telravo.base.AppContext;
import com.telravo.base.activity.ExitCallback;
import com.telravo.base.util.DeviceInfo;
import com.telravo.rapairedoutside.sdk.SdkTestSupport;
import com.telravo.rapairedoutside.sdk.WebActivity;
import com.telravo.rapairedoutside.sdk.WebActivityBar;
import com.telravo.rapairedoutside.sdk.web.WebConfig;
import com.telravo.repairedoutside.BuildConfig;
import com.telravo.repairedoutside.R;
import standin.api.ApiServer;
import com.telravo.user.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.upgrade.UpgradeServer;

/**
 * The login screen against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        // Every test starts logged out, so a login left over from an earlier test can't count.
        UserManager.getInstance().setLoginState(false, null);
        // This device already passed the SMS check for the first account.
        ApiServer.trustDevice("u1001", DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkTestSupport.clearClickTime();
        // Both storage permissions are granted up front; the storage-settings test instead errors
        // the all-files access op.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void passwordLoginStoresUserAndOpensHomePage() throws Exception {
        LoginActivity activity = open();
        login(activity, "13800000001", "Passw0rd1", true);
        // Login completes asynchronously, and the activity finishing marks its end.
        until(activity::isFinishing);

        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("u1001", UserManager.getInstance().getUserId());
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The page the started WebActivity will load is read from WebConfig.
        assertEquals(BuildConfig.OCFT_WEBVIEW_HOST_URL + "/homePage", WebConfig.getInstance().getUrl());
    }

    @Test
    public void loginIsRefusedOnScreen() throws Exception {
        LoginActivity activity = open();
        login(activity, "", "Passw0rd1", true);
        // These three refusals are asserted without waiting, so they are raised before any request
        // is sent.
        assertEquals("请输入账号", toast());
        login(activity, "13800000001", "", true);
        assertEquals("请输入密码", toast());
        login(activity, "13800000001", "Passw0rd1", false);
        assertEquals("请先阅读并同意用户协议和隐私政策", toast());
        assertFalse(activity.isFinishing());

        // A wrong password does reach the server, so its toast has to be awaited.
        login(activity, "13800000001", "wrong", true);
        until(() -> "账号或密码错误".equals(toast()));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void unverifiedAccountLogsInWithSmsCode() throws Exception {
        LoginActivity activity = open();
        login(activity, "13800000002", "Passw0rd2", true);
        // u1002's device isn't trusted, so the server sends an SMS code, and its arrival shows the
        // code popup is up.
        until(() -> ApiServer.lastSmsCode("13800000002") != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View panel = popup.getContentView().findViewById(R.id.otp_password_key_panel);

        // Picks whichever of 000000 and 111111 differs from the real code, so this entry is always
        // wrong.
        type(panel, "000000".equals(ApiServer.lastSmsCode("13800000002")) ? "111111" : "000000");
        until(() -> "验证码错误或已过期".equals(popupMessage(popup)));
        assertFalse(activity.isFinishing());

        // The error stops the countdown and locks the input until a code is asked for again.
        popup.getContentView().findViewById(R.id.tv_sms).performClick();
        type(panel, ApiServer.lastSmsCode("13800000002"));
        until(activity::isFinishing);
        assertEquals("u1002", UserManager.getInstance().getUserId());
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The device is trusted now: the password alone logs in.
        LoginActivity next = open();
        login(next, "13800000002", "Passw0rd2", true);
        until(next::isFinishing);
    }

    @Test
    public void rememberedAccountIsFilledOnNextStart() throws Exception {
        LoginActivity activity = open();
        login(activity, "13800000001", "Passw0rd1", true);
        // login() ticked remember, so the next screen should be prefilled.
        until(activity::isFinishing);

        LoginActivity next = open();
        assertEquals("13800000001", ((EditText) next.findViewById(R.id.et_account)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.cb_remember)).isChecked());
    }

    @Test
    public void agreementLinksOpenAgreementPages() throws Exception {
        LoginActivity activity = open();
        TextView agreement = activity.findViewById(R.id.tv_agreement);
        Spanned text = (Spanned) agreement.getText();
        // The first clickable span in the agreement text opens the privacy page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        assertPage(activity, "/privacyAgreement", "隐私政策");

        activity.findViewById(R.id.tv_protocol).performClick();
        assertPage(activity, "/userAgreement", "用户协议");
        // Both links lead to the same user-agreement page.
        activity.findViewById(R.id.tv_service).performClick();
        assertPage(activity, "/userAgreement", "用户协议");
    }

    @Test
    public void forgotPasswordOpensPasswordChange() throws Exception {
        LoginActivity activity = open();
        activity.findViewById(R.id.tv_hint).performClick();
        assertEquals(PasswordChangeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() throws Exception {
        LoginActivity activity = open();
        // A full back press: key down, then key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Back alone doesn't leave; it shows a confirmation dialog fragment instead.
        assertFalse(activity.isFinishing());
        DialogFragment dialog = dialog(activity);
        // The app's exit callback runs before the process is killed.
        final boolean[] exitedAlive = new boolean[1];
        // Replaces AppContext's private exitCallback by reflection with one that records whether
        // the process was still alive when it ran.
        ReflectionHelpers.setField(AppContext.getInstance(), "exitCallback", new ExitCallback() {
            @Override
            public void onExit() {
                exitedAlive[0] = !ShadowProcess.wasKilled(android.os.Process.myPid());
            }
        });
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(exitedAlive[0]);
    }

    @Test
    public void returnFromStorageSettingsWithoutAccessSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the all-files access op errored, opening the screen asks for storage access through
        // a dialog.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        LoginActivity activity = open();
        ((AlertDialog) dialog(activity).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // Returning canceled, still without access, shows the storage failure toast.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("存储权限获取失败", toast());
    }

    @Test
    public void upgradeCheckOnEntryShowsOnlyANewerVersion() throws Exception {
        UpgradeServer server = UpgradeServer.start();
        try {
            // Same version as the app, so no dialog may appear.
            server.publish("YOUR_APP_ID", BuildConfig.VERSION_NAME, false, "当前版本", new byte[1]);
            open();
            // Nothing will appear to poll for, so the check gets half a second of looper time plus
            // real time for its network round trip before the absence is asserted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());

            // A newer version, so the dialog must appear with its notes.
            server.publish("YOUR_APP_ID", "1.26.0", false, "修复已知问题", new byte[1]);
            open();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("修复已知问题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_upgrade_msg)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void loginButtonNeedsAccountAndPassword() throws Exception {
        LoginActivity activity = open();
        assertEquals("V" + BuildConfig.VERSION_NAME, ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        ((EditText) activity.findViewById(R.id.et_account)).setText("13800000001");
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        ((EditText) activity.findViewById(R.id.et_password)).setText("x");
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        ((EditText) activity.findViewById(R.id.et_account)).setText(" ");
        // An account of a single space counts as empty.
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
    }

    private static void type(View panel, String keys) {
        for (char key : keys.toCharArray()) {
            // Each key on the number panel carries its character as a tag.
            panel.findViewWithTag(String.valueOf(key)).performClick();
        }
    }

    static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void login(LoginActivity activity, String account, String password, boolean agree) {
        // Resets toasts so toast() reports only this attempt's message.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(agree);
        ((CheckBox) activity.findViewById(R.id.cb_remember)).setChecked(true);
        // The keyboard's done action logs in like the button, which stays disabled while a field is empty.
        ((EditText) activity.findViewById(R.id.et_password)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    private static void assertPage(LoginActivity activity, String page, String title) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivityBar.class.getName(), intent.getComponent().getClassName());
        assertEquals(BuildConfig.OCFT_WEBVIEW_HOST_URL + page, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    static DialogFragment dialog(LoginActivity activity) {
        // Returns the first DialogFragment in the activity's fragment manager, or null when none
        // is shown.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private static String popupMessage(PopupWindow popup) {
        return ((TextView) popup.getContentView().findViewById(R.id.base_popup_message)).getText().toString();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Toasts use a custom view, so the text is read from its tv_toast_text; null when no toast
        // has been shown since the last reset.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }
}
