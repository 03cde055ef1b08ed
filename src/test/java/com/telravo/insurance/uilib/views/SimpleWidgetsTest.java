/*
 * Drives several uilib widgets inside a Robolectric activity and checks their visible state after
 * simulated input. MoneyEditText is fed typed characters and setMoney, and DecimalInputFilter and
 * DecimalUtils are tested on their own. The amount, check box and loading widgets are checked
 * through their child views, picker wheels through touch drags, ConfirmPopup through button
 * clicks, and toasts are shown from a worker thread. Tests that post work to the main looper idle
 * its shadow before asserting, since the runnables stay queued until then. The events list records
 * listener calls in order, and JUnit makes a new instance for each test, so the list starts empty.
 */
package com.telravo.insurance.uilib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.base.ClickPreventableTextView;
import com.telravo.insurance.uilib.views.internal.view.StringPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SimpleWidgetsTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String toastText(Toast toast) {
        // The library's toasts carry a custom view, so their text is read from tv_toast_text and
        // not from the Toast itself.
        return ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void moneyEditTextLimitsDecimalsAndMaximum() {
        // The max attribute caps the value at 1000.
        MoneyEditText money = new MoneyEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max, "1000").build());
        activity.setContentView(money);
        money.setMoneyChangeListener(new MoneyEditText.MoneyChangeListener() {
            @Override
            public void onLimitReached() {
                events.add("limit");
            }

            @Override
            public void onMoneyChanged(float value) {
                events.add(String.valueOf(value));
            }
        });
        // Appending one character at a time sends each one through the field's input handling, as
        // typing would.
        for (char c : "12.345".toCharArray()) {
            money.getText().append(c);
        }
        // The third decimal digit is refused, which leaves two.
        assertEquals("12.34", money.getText().toString());
        assertEquals(12.34f, money.getMoney(), 0f);
        // Only the last event is checked, because each accepted character before it fired its own
        // event.
        assertEquals("12.34", events.get(events.size() - 1));

        events.clear();
        // The events list was cleared, so the checks below see only what follows; another decimal
        // digit is refused here too.
        money.getText().append('5');
        assertEquals("12.34", money.getText().toString());

        // 1500.5 is over the 1000 maximum. The expected text 150.50 is the input with one zero
        // less, formatted to two decimals. The change event comes before the limit event and its
        // toast.
        money.setMoney("1500.5");
        assertEquals("150.50", money.getText().toString());
        assertEquals(Arrays.asList("150.5", "limit"), events);
        assertEquals("金额不得大于1000", toastText(ShadowToast.getLatestToast()));

        // A float value is formatted with two decimals, so 8 shows as 8.00.
        money.setMoney(8f);
        assertEquals("8.00", money.getText().toString());
        Locale locale = Locale.getDefault();
        // Under a locale that writes decimals with a comma, the value must still read back as 8.5.
        // The default locale is restored in finally so that no other test runs under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            money.setMoney(8.5f);
            assertEquals(8.5f, money.getMoney(), 0f);
        } finally {
            Locale.setDefault(locale);
        }
        // Empty text reads back as 0.
        money.setMoney("");
        assertEquals(0f, money.getMoney(), 0f);
    }

    @Test
    public void decimalRules() {
        // The filter allows at most two digits after the separator; a null return keeps the typed
        // text and an empty result drops it, as InputFilter defines.
        DecimalInputFilter filter = new DecimalInputFilter(2);
        SpannableStringBuilder dest = new SpannableStringBuilder("3.1");
        // dest already holds a point, so a second point at its end is dropped, and so is a comma.
        assertEquals("", filter.filter(new SpannableStringBuilder("."), 0, 1, dest, 3, 3).toString());
        assertEquals("", filter.filter(",", 0, 1, dest, 3, 3).toString());
        assertNull(filter.filter("4", 0, 1, dest, 3, 3));
        // In 3,14 the comma counts as the separator, so a third decimal digit is dropped.
        assertEquals("", filter.filter("5", 0, 1, new SpannableStringBuilder("3,14"), 4, 4).toString());
        // Inserting at position 0 is before the separator, so the decimal limit does not apply.
        assertNull(filter.filter("9", 0, 1, new SpannableStringBuilder("3.14"), 0, 0));

        // Whole values print without decimals and others are rounded to two places, as 3.456
        // becomes 3.46.
        assertEquals("0", DecimalUtils.formatDouble(0));
        assertEquals("3.46", DecimalUtils.formatDouble(3.456));
        // A comma separator is not parsed, and the result falls back to 0.
        assertEquals(0f, DecimalUtils.parseFloatSafely("3,5"), 0f);
        assertEquals(2.5f, DecimalUtils.parseFloatSafely("2.5"), 0f);
        EditText edit = new EditText(activity);
        // A limit of 1 allows one decimal, so appending 5 to 7.2 is refused.
        DecimalUtils.setDecimalFilter(edit, 1);
        edit.setText("7.2");
        edit.append("5");
        assertEquals("7.2", edit.getText().toString());
    }

    @Test
    public void amountTextShowsTitleAndFormattedAmount() {
        OCFTAmountText amount = new OCFTAmountText(activity);
        TextView title = (TextView) amount.getChildAt(0);
        TextView value = (TextView) amount.getChildAt(1);
        assertEquals("金额", title.getText().toString());
        // Before any value is set, the field shows zero with two decimals after the currency sign.
        assertEquals(" ￥ 0.00", value.getText().toString());
        amount.setAmountTitle("保费");
        amount.setAmountValue(1234567.345);
        assertEquals("保费", title.getText().toString());
        // Thousands are grouped with commas and the value is rounded to two places, so 1234567.345
        // shows as 1,234,567.35.
        assertEquals(" ￥ 1,234,567.35", value.getText().toString());
    }

    @Test
    public void checkBoxTogglesFromItsLabelAndLoadingTextSpins() {
        // ocft_is_check set to true makes the box start checked.
        OCFTCheckBox box = new OCFTCheckBox(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ocft_text, "同意条款").addAttribute(R.attr.ocft_is_check, "true").build());
        activity.setContentView(box);
        CheckBox check = (CheckBox) box.getChildAt(0);
        TextView label = (TextView) box.getChildAt(1);
        assertEquals("同意条款", label.getText().toString());
        assertTrue(check.isChecked());
        box.setOnCheckedChangeListener((button, checked) -> events.add("checked=" + checked));
        // Clicking the label toggles the inner check box, here from checked to unchecked, and
        // fires the listener.
        label.performClick();
        assertFalse(check.isChecked());
        ((ClickPreventableTextView) label).preventNextClick();
        label.performClick();
        assertFalse(check.isChecked());
        check.performClick();
        // Only two listener calls were made, so the prevented click fired none.
        assertEquals(Arrays.asList("checked=false", "checked=true"), events);
        box.setEnabled(false);
        // Disabling the container disables both of its children.
        assertFalse(label.isEnabled() || check.isEnabled());

        // CenterCheckBox draws only its state drawable, 18dp square, centred in the view.
        check.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // Layout gives the view its 100 by 60 size, then the draw runs, and only after that are
        // the bounds of the button drawable read.
        check.layout(0, 0, 100, 60);
        check.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 60, android.graphics.Bitmap.Config.ARGB_8888)));
        // At density 1, size is 18 and the expected bounds are left 41, top 21, right 59, bottom
        // 39.
        int size = Math.round(18 * activity.getResources().getDisplayMetrics().density);
        assertEquals(new android.graphics.Rect((100 - size) / 2, (60 - size) / 2, (100 - size) / 2 + size, (60 - size) / 2 + size),
                check.getButtonDrawable().getBounds());

        OCFTLoadingText loading = new OCFTLoadingText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ocft_loading_text, "加载中").build());
        ImageView icon = (ImageView) loading.getChildAt(0);
        assertEquals("加载中", ((TextView) loading.getChildAt(1)).getText().toString());
        // The icon is already animating as soon as the widget is built.
        assertTrue(icon.getAnimation() != null);
        loading.stopLoading();
        // stopLoading clears the icon's animation and startLoading sets one again.
        assertNull(icon.getAnimation());
        loading.startLoading();
        assertTrue(icon.getAnimation() != null);
    }

    /**
     * The range includes both ends, so range(1, 12) has 12 items and index 3 holds 4.
     */
    private static PickerDataSource range(final int from, final int to) {
        return new PickerDataSource() {
            @Override
            public int getCount() {
                return to - from + 1;
            }

            @Override
            public String getItem(int index) {
                return String.valueOf(from + index);
            }
        };
    }

    /**
     * A single move event carries the whole distance 10 ms after the down, and the up lands where
     * the move ended.
     */
    private static void drag(View view, float fromY, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pickerWheelsStayInTheirRange() {
        OCFTPicker picker = new OCFTPicker(activity);
        StringPicker year = new StringPicker(activity);
        StringPicker month = new StringPicker(activity);
        year.setDataSource(range(2020, 2025));
        month.setDataSource(range(1, 12));
        picker.setPickers(new ArrayList<>(Arrays.asList(year, month)));
        activity.setContentView(picker);
        // Runs the queued layout work so that the wheels have sizes before they are measured.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout container = picker.findViewById(R.id.picker_container);
        // The container holds one child for each wheel given to setPickers.
        assertEquals(2, container.getChildCount());
        int rowHeight = activity.getResources().getDimensionPixelSize(R.dimen.A_8size);
        // Each wheel is one A_8size row high, and both wheels get the same width.
        assertEquals(rowHeight, year.getHeight());
        assertEquals(year.getWidth(), month.getWidth());

        // Moving the finger up by three rows advances the month from 1 to 4.
        drag(month, 200, 200 - 3 * rowHeight);
        assertEquals("4", month.getSelectedItem());
        // Dragging down by 20 rows would pass the first item, and the wheel stops at 1.
        drag(month, 0, 20 * rowHeight);
        assertEquals("1", month.getSelectedItem());
        // An index past the end of the range selects the last item, 2025.
        year.setSelectedIndex(99);
        assertEquals("2025", year.getSelectedItem());
        // Dragging further up from the last item leaves it selected.
        drag(year, 500, 0);
        assertEquals("2025", year.getSelectedItem());
    }

    @Test
    public void confirmPopupReportsWhichButtonClosedIt() {
        ConfirmPopup popup = new ConfirmPopup(activity);
        popup.setOnDismissListener(() -> events.add("dismissed"));
        View parent = activity.findViewById(android.R.id.content);
        popup.show(parent);
        // The same PopupWindow object is shown again by each later show call, which is why the
        // test keeps this reference.
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // OK closes the popup and marks it confirmed.
        window.getContentView().findViewById(R.id.base_popup_ok).performClick();
        assertFalse(window.isShowing());
        assertTrue(popup.isConfirmed());

        popup.show(parent);
        window.getContentView().findViewById(R.id.base_popup_cancel).performClick();
        assertFalse(popup.isConfirmed());

        popup.show(parent);
        // Dismissing the window directly, without either button, leaves confirmed false.
        window.dismiss();
        assertFalse(popup.isConfirmed());
        // Each of the three ways of closing ran the dismiss listener once.
        assertEquals(Arrays.asList("dismissed", "dismissed", "dismissed"), events);

        // A caller's own listeners still leave the button that closed the popup in confirmed.
        popup.setOnOkListener(v -> window.dismiss());
        popup.setOnCancelListener(v -> window.dismiss());
        popup.show(parent);
        window.getContentView().findViewById(R.id.base_popup_ok).performClick();
        assertTrue(popup.isConfirmed());
        popup.show(parent);
        window.getContentView().findViewById(R.id.base_popup_cancel).performClick();
        assertFalse(popup.isConfirmed());
    }

    @Test
    public void toastsShowFromAnyThread() throws Exception {
        // showToast is called off the main thread.
        Thread worker = new Thread(() -> ToastUtils.showToast(activity, "已保存"));
        worker.start();
        worker.join();
        // When the worker ends nothing is shown yet, because the toast was posted to the main
        // looper, which only runs it on idle.
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("已保存", toastText(toast));
        // showToast centres the toast and uses the long duration.
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());

        // Called on the main thread, this shows at once; null text shows as an empty string, with
        // the short duration and without centring.
        ToastUtils.showBottomToast(activity, null);
        toast = ShadowToast.getLatestToast();
        assertEquals("", toastText(toast));
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
        assertFalse(toast.getGravity() == Gravity.CENTER);
    }
}
