/*
 * Builds OCFTEditText from named attributes inside a page that also holds a plain EditText. It
 * then checks how the field reacts to focus, typing, its clear, eye and error icons, its
 * validators and its on-screen key panel. show looks up each attribute name as an id at run time
 * and places the field after the other EditText, so focus can be moved away. It also idles the
 * main looper before returning. Popups such as the error bubble and the key panel are found
 * through the shadow application's latest PopupWindow, after the looper has run.
 */
package com.telravo.insurance.uilib.views.edittext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telravo.insurance.uilib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OCFTEditTextTest {

    private Activity activity;
    private View other;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * attrs alternates names and values, so it needs an even count, and each name is looked up as
     * an attr of the app's package.
     */
    private OCFTEditText show(String... attrs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < attrs.length; i += 2) {
            builder.addAttribute(activity.getResources().getIdentifier(attrs[i], "attr", activity.getPackageName()), attrs[i + 1]);
        }
        OCFTEditText field = new OCFTEditText(activity, builder.build());
        LinearLayout page = new LinearLayout(activity);
        // other is replaced on every call, so it is the plain EditText of the latest page, and
        // requesting focus on it moves focus off the field.
        other = new EditText(activity);
        page.addView(other);
        page.addView(field);
        activity.setContentView(page);
        // Runs any work the field posted while it was being attached, before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    private void assertBackground(OCFTEditText field, int drawable) {
        // Drawables loaded from one resource share a ConstantState, so comparing those shows which
        // resource the background came from, where comparing the drawables themselves would not.
        assertEquals(activity.getDrawable(drawable).getConstantState(),
                field.findViewById(R.id.edit_main).getBackground().getConstantState());
    }

    /**
     * Keys are found by their tag, which is the key's label, so lookup works wherever the panel
     * places them; in these tests < is the delete key.
     */
    private static void type(View panel, String... keys) {
        for (String key : keys) {
            panel.findViewWithTag(key).performClick();
        }
    }

    private PopupWindow latestPopup() {
        // Idles first, so that a popup shown from posted work exists before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void titleHintBordersAndClearButton() {
        // With showHintToTitleWhenFocus, the hint stays in the box until the field gets focus, and
        // then the title appears.
        OCFTEditText field = show("titleText", "姓名", "hintText", "请输入姓名", "showHintToTitleWhenFocus", "true");
        EditText edit = field.getEditView();
        assertEquals("请输入姓名", field.getHintText().toString());
        assertEquals(View.GONE, field.getTitleTextVisibility());
        assertBackground(field, R.drawable.paff_edit_background_normal);

        edit.requestFocus();
        assertBackground(field, R.drawable.paff_edit_background_focus);
        assertEquals(View.VISIBLE, field.getTitleTextVisibility());
        // While the field has focus, the hint is cleared.
        assertNull(field.getHintText());
        // The clear icon shows only while there is text, and it hides again once clicked.
        assertEquals(View.GONE, field.getImageClear().getVisibility());
        edit.setText("张三");
        assertEquals(View.VISIBLE, field.getImageClear().getVisibility());
        field.getImageClear().performClick();
        assertEquals("", field.getEditTextWord().toString());
        assertEquals(View.GONE, field.getImageClear().getVisibility());

        // When focus leaves the empty field, the hint comes back and the title hides again.
        other.requestFocus();
        assertEquals("请输入姓名", field.getHintText().toString());
        assertEquals(View.GONE, field.getTitleTextVisibility());
        // The error state wins over enabled, and the disabled background shows once the error is
        // off.
        field.setErrorState(true);
        field.setEnabled(true);
        assertBackground(field, R.drawable.paff_edit_background_error);
        field.setErrorState(false);
        field.setEnabled(false);
        assertBackground(field, R.drawable.paff_edit_background_un_enable);
        // Without the border, the background is a plain color.
        field.setIsShowEditBorder(false);
        assertTrue(field.findViewById(R.id.edit_main).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void passwordStartsMaskedAndTheEyeTogglesIt() {
        OCFTEditText field = show("edit_type", "1");
        EditText edit = field.getEditView();
        // edit_type 1 sets a default hint, shows the eye icon and masks the text.
        assertEquals("请输入密码", field.getHintText().toString());
        assertEquals(View.VISIBLE, field.getImageEyeVisibility());
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
        edit.setText("abc123");
        // The cursor is put at 0 first, so the check below shows that toggling moves it to the
        // end, which is 6 for abc123.
        edit.setSelection(0);
        field.getImageEye().performClick();
        assertTrue(edit.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(6, edit.getSelectionStart());
        field.getImageEye().performClick();
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void smsImageCodeAndPhoneTypesShowTheirParts() {
        // edit_type 2 shows the SMS code button, its divider and its bottom layout.
        OCFTEditText sms = show("edit_type", "2");
        assertEquals("请输入短信验证码", sms.getHintText().toString());
        assertEquals(View.VISIBLE, sms.getSmsVerifyVisibility());
        assertEquals(View.VISIBLE, sms.getDivLineVisibility());
        assertEquals(View.VISIBLE, sms.findViewById(R.id.layout_sms_bottom).getVisibility());
        assertEquals("获取验证码", sms.getSmsTextView().getText().toString());

        // edit_type 3 shows the image code and error icons and hides the SMS parts.
        OCFTEditText image = show("edit_type", "3");
        assertEquals("请输入图形验证码", image.getHintText().toString());
        assertEquals(View.VISIBLE, image.getImageVerifyVisibility());
        assertEquals(View.VISIBLE, image.getImageErrorVisibility());
        assertEquals(View.GONE, image.getSmsVerifyVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.layout_sms_bottom).getVisibility());

        // edit_type 5 uses one default text for both hint and title. The edit_inputtype value
        // becomes the inner EditText's input type, as the assertion spells out.
        OCFTEditText phone = show("edit_type", "5", "edit_inputtype", "4097");
        assertEquals("请输入手机号", phone.getHintText().toString());
        assertEquals("请输入手机号", phone.getTitleText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, phone.getEditView().getInputType());
    }

    /**
     * This validator logs each call and passes when the text has at least length characters;
     * allowEmpty is not used.
     */
    private InputValidator validator(final String error, final int length) {
        InputValidator validator = new InputValidator() {
            @Override
            public boolean validate(CharSequence inputText, boolean allowEmpty) {
                events.add("check " + error);
                return inputText.length() >= length;
            }
        };
        // text is the message the field reports when this validator fails.
        validator.text = error;
        return validator;
    }

    @Test
    public void validationStopsAtTheFirstFailureAndShowsTheErrorBubble() {
        OCFTEditText field = show();
        field.setValidators(Arrays.asList(validator("必填", 1), validator("须为11位", 11), validator("其他", 0)));
        field.setValidateCallback(text -> events.add("error " + text));
        field.getEditView().setText("138");
        // 138 passes the length-1 rule and fails the length-11 rule, and the third validator is
        // never called, because checking stops at the first failure.
        assertFalse(field.validate());
        assertEquals(Arrays.asList("check 必填", "check 须为11位", "error 须为11位"), events);
        assertEquals("须为11位", field.getErrorText());
        assertEquals(View.VISIBLE, field.getImageErrorVisibility());

        field.getImageError().performClick();
        // Advances the looper's clock by 200 ms, which runs anything posted with a delay up to
        // then, so the bubble exists before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow bubble = latestPopup();
        assertTrue(bubble.isShowing());
        assertEquals("须为11位", ((TextView) bubble.getContentView().findViewById(R.id.error_text)).getText().toString());

        // With auto-validate on, each text change reruns the validators: eleven digits pass all of
        // them and clear the error, while empty text fails the first one.
        field.setAutoValidate(true);
        field.getEditView().setText("13812345678");
        assertNull(field.getErrorText());
        assertEquals(View.GONE, field.getImageErrorVisibility());
        field.getEditView().setText("");
        assertEquals("必填", field.getErrorText());
    }

    @Test
    public void keyPanelTypesGroupedAmountsAndMaskedDigits() {
        OCFTEditText amount = show();
        // With these two settings, focusing the field opens the key panel as a popup, and the
        // field groups the digits typed on it.
        amount.setKeyboardInputType(1);
        amount.setKeyboardType(4);
        amount.getEditView().requestFocus();
        PopupWindow keyboard = latestPopup();
        assertTrue(keyboard.isShowing());
        View panel = keyboard.getContentView().findViewById(R.id.otp_password_key_panel);
        type(panel, "0", "1", "2", "3", "4", "5");
        // The leading 0 is dropped and the shown text is grouped in thousands, while
        // getEditTextWord returns the bare digits.
        assertEquals("12,345", amount.getEditView().getText().toString());
        assertEquals("12345", amount.getEditTextWord().toString());
        // Delete removes the last digit, and the grouping is redone.
        type(panel, "<");
        assertEquals("1,234", amount.getEditView().getText().toString());
        // Moving focus to the other EditText closes the panel.
        other.requestFocus();
        assertFalse(keyboard.isShowing());

        OCFTEditText pin = show();
        // A random key order does not matter to type, which finds keys by tag.
        pin.setNeedRandomize(true);
        pin.setKeyboardInputType(2);
        pin.setKeyboardType(4);
        pin.setIsNeedEncrypt(true);
        pin.getEditView().requestFocus();
        panel = latestPopup().getContentView().findViewById(R.id.otp_password_key_panel);
        type(panel, "0", "7", "3");
        // With encryption on, the shown text is not the typed digits, but it has one character per
        // key. getEditTextWord still returns 073, with the leading 0 kept.
        assertNotEquals("073", pin.getEditView().getText().toString());
        assertEquals(3, pin.getEditView().length());
        assertEquals("073", pin.getEditTextWord().toString());
    }
}
