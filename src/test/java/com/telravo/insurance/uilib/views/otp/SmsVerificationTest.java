/*
 * Robolectric tests drive the SMS code popup: the numeric key panel on its own, the input layout's
 * back-key handling, and the presenter's flow of sending, counting down, typing, verifying and
 * reacting to server replies. Each test gets a fresh activity from setUp. Every listener appends a
 * short string to the shared events list, so assertions check the exact order of calls. Tests that
 * use the presenter must call open first, because it creates the presenter and runs the main
 * looper until the popup shows.
 */
package com.telravo.insurance.uilib.views.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.otp.layout.OTPKeyPanelLayout;
import com.telravo.insurance.uilib.views.otp.layout.SmsVerificationLayout;
import com.telravo.insurance.uilib.views.otp.listeners.PopupStateListener;
import com.telravo.insurance.uilib.views.otp.presenter.SmsCodePresenter;
import com.telravo.rapairedoutside.sdk.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsVerificationTest {

    private Activity activity;
    private SmsCodePresenter presenter;
    /**
     * Entries appear in the order the listeners fire. JUnit builds a new test instance for each
     * test method, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without this reset, a click time left by an earlier test could make the throttle swallow
        // this test's first clicks.
        SdkTestSupport.clearClickTime();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs every task due by then. idle(0) runs only
        // tasks already due, which is how posted popup work and the one-second countdown ticks are
        // stepped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the popup as the login screen does; the listener plays the app's send, verify and cancel. */
    private View open() {
        presenter = new SmsCodePresenter(activity);
        presenter.showWithListener(new PopupStateListener() {
            // Plays the send request: answering true reports a successful send, after which the
            // tests see the 60-second countdown start.
            @Override
            public void setStateCallback(StateCallback callback) {
                events.add("send");
                callback.onStateChanged(true);
            }

            @Override
            public void onResult(Object code) {
                events.add("verify " + code);
            }

            @Override
            public void onAction() {
                events.add("cancel");
                // Hiding here is what makes a cancel close the popup; the isShowing checks after
                // cancel rely on it.
                presenter.hide();
            }
        });
        idle(0);
        assertTrue(presenter.isShowing());
        // The popup is a PopupWindow on the activity, so its views are read from the latest popup
        // window's content view.
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void keyPanelReportsKeyCodes() {
        OTPKeyPanelLayout panel = new OTPKeyPanelLayout(activity);
        // The panel wraps one GridLayout holding the twelve keys, and keys are found by their
        // label tags.
        assertEquals(1, panel.getChildCount());
        assertEquals(12, ((GridLayout) panel.getChildAt(0)).getChildCount());
        panel.setKeyboardListener((code, label) -> events.add(code + ":" + label));
        for (String key : new String[]{"1", "9", "0", "<"}) {
            panel.findViewWithTag(key).performClick();
        }
        // The dot key starts disabled. Once enabled, its click reports code 0 with label '.', the
        // last entry below, while the digits and '<' report non-zero key codes.
        assertFalse(panel.findViewWithTag(".").isEnabled());
        panel.setDotEnable(true);
        panel.findViewWithTag(".").performClick();
        assertEquals(Arrays.asList("145:1", "153:9", "144:0", "67:<", "0:."), events);
    }

    @Test
    public void backKeyOnTheInputCancelsOncePerPress() {
        SmsVerificationLayout layout = new SmsVerificationLayout(activity);
        layout.setOnComponentClickListener(v -> events.add("cancel " + (v.getId() == R.id.base_popup_cancel)));
        View edit = layout.getEditText().getEditView();
        // A down and an up of the back key yield a single cancel event, and the view passed is the
        // popup's cancel button.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("cancel true"), events);
    }

    @Test
    public void codeIsRequestedCountedDownTypedAndVerified() {
        View root = open();
        assertEquals(Arrays.asList("send"), events);
        TextView sendCode = root.findViewById(R.id.tv_sms);
        // Sending starts the countdown at 60 with the resend label disabled; one idle second moves
        // it to 59.
        assertEquals("60秒后重发", sendCode.getText().toString());
        assertFalse(sendCode.isEnabled());
        assertEquals("60秒后可重新发送", text(root, R.id.tv_sms_bottom_message));
        idle(1);
        assertEquals("59秒后重发", sendCode.getText().toString());

        View panel = root.findViewById(R.id.otp_password_key_panel);
        // Trace: 1 2 3 4 5 7 fills the six digits and verifies 123457. '<' removes the 7, and 6
        // refills the field to 123456, which verifies again. The final 9 finds the field full, so
        // it adds no digit and no verify.
        for (String key : new String[]{"1", "2", "3", "4", "5", "7", "<", "6", "9"}) {
            panel.findViewWithTag(key).performClick();
        }
        assertEquals(Arrays.asList("send", "verify 123457", "verify 123456"), events);
        assertEquals("123456", presenter.getInputView().getEditView().getText().toString());

        // 1 + 59 = 60 seconds ends the countdown: the label switches to the re-request text and is
        // enabled again, and the bottom link shows.
        idle(59);
        assertEquals("重新获取", sendCode.getText().toString());
        assertTrue(sendCode.isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_sms_bottom).getVisibility());
        // Tapping the bottom link asks for a new code (the second send below) and restarts the
        // countdown at 60.
        root.findViewById(R.id.tv_sms_bottom).performClick();
        idle(0);
        assertEquals("60秒后重发", sendCode.getText().toString());

        idle(1);
        // Cancel goes through onAction, which records the event and hides the popup.
        root.findViewById(R.id.base_popup_cancel).performClick();
        assertFalse(presenter.isShowing());
        assertEquals(Arrays.asList("send", "verify 123457", "verify 123456", "send", "cancel"), events);

        idle(1);
        // After a reopen, a back-key down on the input alone closes the popup and reports cancel,
        // with no matching up event needed.
        root = open();
        presenter.getInputView().getEditView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(presenter.isShowing());
        assertEquals("cancel", events.get(events.size() - 1));
    }

    @Test
    public void serverRepliesChangeThePopup() {
        View root = open();
        // A success reply puts the masked number in the title: the first three and last four
        // digits stay, and the middle four become asterisks.
        presenter.onSmsRequestResult("1", "发送成功", "13812345678");
        assertEquals("验证码已发送至138****5678", text(root, R.id.base_popup_title));

        // Loading is a text view inside the popup's own layout, toggled between visible and gone.
        presenter.showLoading("验证中");
        View loading = root.findViewById(R.id.ocft_loading_text);
        assertEquals(View.VISIBLE, loading.getVisibility());
        presenter.hideLoading();
        assertEquals(View.GONE, loading.getVisibility());

        // This error code shows its text as the message with one colour span over its first four
        // characters, and it leaves the countdown at 60.
        presenter.onSmsRequestError("000200", "操作频繁", "13812345678");
        TextView message = root.findViewById(R.id.base_popup_message);
        assertEquals("操作频繁", message.getText().toString());
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, 4, ForegroundColorSpan.class).length);
        assertEquals("60秒后重发", text(root, R.id.tv_sms));

        // This code stops the countdown: the label returns to the request text and the bottom link
        // shows. Two idle seconds confirm that no tick brings the countdown back.
        presenter.onSmsRequestError("000004", "验证码错误", "13812345678");
        assertEquals("获取验证码", text(root, R.id.tv_sms));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_sms_bottom).getVisibility());
        idle(2);
        assertEquals("获取验证码", text(root, R.id.tv_sms));

        // This code closes the popup outright.
        presenter.onSmsRequestError("1102", "账户已锁定", "13812345678");
        assertFalse(presenter.isShowing());
    }
}
