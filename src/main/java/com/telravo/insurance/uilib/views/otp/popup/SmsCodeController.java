/*
 * Connects a host EditText either to the custom key panel of an SMS verification popup or to the
 * system soft keyboard, chosen by keyboardType. Zero or above selects the panel and disables the
 * system keyboard; a negative value shows the system keyboard after a delay. Panel keys return
 * through onKeyPressed, which edits the host text under a digit limit, a leading-zero rule or
 * full-text pattern, optional XOR masking and optional decimal reformatting. Before the panel
 * opens, the nearest scrollable ancestor is scrolled so the field stays above the popup, and
 * hide() scrolls it back.
 */
package com.telravo.insurance.uilib.views.otp.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telravo.insurance.uilib.views.edittext.EditTextOptions;
import com.telravo.insurance.uilib.views.otp.layout.SmsVerificationLayout;
import com.telravo.insurance.uilib.views.otp.listeners.PopupListener;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Pattern;

public class SmsCodeController extends BasePopupController<SmsVerificationLayout> {
    private EditText editText;
    /**
     * Used when the host has no LengthFilter; the constructor replaces it from the field's
     * filters. It counts characters with commas stripped.
     */
    private int maxLength = 6;
    private boolean decimalMode = false;
    private boolean allowLeadingZero = true;
    private boolean maskEnabled = false;
    private Context context;
    /**
     * Negative selects the system keyboard. Zero or above selects the custom panel, and
     * keyboardType - 4 is passed on as the panel layout type.
     */
    private int keyboardType = -1;
    /**
     * When true, onFocusChanged ignores focus changes entirely.
     */
    private boolean focusLocked = false;

    /**
     * Consulted only when the layout reports the dot key enabled, and the whole candidate text
     * must match.
     */
    private Pattern inputPattern = Pattern.compile("");
    private PopupListener inputListener;
    private EditTextOptions keyboardOptions;

    /**
     * Kept as one instance so removeCallbacks can cancel a delayed show before it runs.
     */
    private Runnable showKeyboardTask = new Runnable() {

        @Override
        public void run() {
            showKeyboard(context, editText);
        }
    };

    /**
     * Captured once at construction; a later rotation or resize is not reflected in
     * measureAndScroll.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * 滚动补偿偏移值
     */
    private int scrollOffset;

    /**
     * super(activity) has already run createView, so layout exists here. The EditText field is
     * assigned only afterwards, so createView cannot use it.
     */
    public SmsCodeController(Activity activity, EditText editText) {
        super(activity);
        this.context = activity;
        this.editText = editText;
        maxLength = getMaxLength(editText);
        layout.setKeyboardListener(this);
        bindListeners();
        DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private void bindListeners() {
        if (editText == null) {
            return;
        }

        // Taps reach this listener through performClick in disableTextSelection's touch listener,
        // and open the popup only if it is not already showing.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v,SmsCodeController.class);
                if (!isShowing()) {
                    show();
                }
            }
        });
        // Back is consumed only while the popup is showing; otherwise it passes on to normal
        // handling.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isShowing()) {
                        hide();
                        return true;
                    }
                }
                return false;
            }
        });
        disableTextSelection(editText);
    }

    /**
     * 获得文本框内容的长度限制
     * @param editText
     * @return
     */
    public static int getMaxLength(TextView editText) {
        // Reads the private mMax of each LengthFilter by reflection, so with several LengthFilters
        // the last one wins. With none, or on a reflection failure, the result stays 6; a field
        // with LengthFilter(4) yields 4.
        int maxLen = 6;
        for (InputFilter filter : editText.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                try {
                    Field maxLenField = filter.getClass().getDeclaredField("mMax");
                    maxLenField.setAccessible(true);
                    if (maxLenField.isAccessible()) {
                        maxLen = maxLenField.getInt(filter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return maxLen;
    }

    @Override
    protected View createView(Activity activity) {
        // Runs inside the superclass constructor, so layout must be set here. editText and the
        // screen fields are still unset at this point.
        layout = new SmsVerificationLayout(activity);
        return layout;
    }

    @Override
    public void resetState() {
        layout.stopCountdown();
    }

    /**
     * 设置文本框的类型为小数
     * @param isDecimal
     */
    public void setDecimalMode(boolean isDecimal) {
        // In decimal mode, each key press rewrites the text through formatNumber and may widen the
        // length filter to make room for separators.
        this.decimalMode = isDecimal;
    }

    public boolean isDecimalMode() {
        return decimalMode;
    }

    /**
     * 设置开头是否允许为0
     * @param allowZero
     */
    public void setAllowLeadingZero(boolean allowZero) {
        this.allowLeadingZero = allowZero;
    }

    /**
     * 根据maskEnabled,返回对应的字符串
     * @return
     */
    public String getInputText() {
        // With masking on, every stored character was XORed on entry, so XORing again returns what
        // was typed. getRawText returns the stored form.
        if (maskEnabled) {
            return MaskCodec.xorString(editText.getText().toString());
        } else {
            return editText.getText().toString();
        }
    }

    public String getRawText() {
        return editText.getText().toString();
    }

    /**
     * 设置键盘类型，大于等于0时使用自定义键盘并禁用系统软键盘
     * @param keyboardType
     */
    public void setKeyboardType(int keyboardType) {
        // Type 5 sets panel layout type 1 and type 4 sets 0. Negative values leave the panel
        // untouched, and once the system keyboard is disabled nothing here re-enables it.
        this.keyboardType = keyboardType;
        if (this.keyboardType >= 0) {
            applyKeyPanelType(keyboardType - 4);
            disableSoftInput();
        }
    }

    /**
     * 设置inputListener的值
     * @param inputListener
     */
    public void setInputListener(PopupListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * EditText焦点改变的事件
     * 1.有焦点时，如果keyboardType大于等于0，就显示自定义键盘，否则0.5秒后显示默认的系统软键盘
     * 2.失去焦点则隐藏键盘
     * @param view
     * @param hasFocus
     */
    public void onFocusChanged(View view, boolean hasFocus) {
        // On focus, keyboardType zero or above opens the panel at once; otherwise the system
        // keyboard comes up 500 ms later. Losing focus goes through hide() in either mode.
        if (focusLocked) {
            return;
        }

        if (hasFocus) {
            if (keyboardType >= 0) {
                show();
            } else {
                editText.postDelayed(showKeyboardTask, 500);
            }
        } else {
            hide();
        }
    }

    /**
     * 设置键盘可以输入的最大长度，可以对文本框长度进行限制
     * @param i
     */
    public void setMaxLength(int i) {
        // Counts digits with commas stripped; the EditText's own filters are not changed here.
        this.maxLength = i;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void hide() {
        // Panel mode first undoes the scroll from measureAndScroll and zeroes it, so it is
        // reversed only once, then cancels any queued show and dismisses. System mode drops a
        // pending delayed show and hides the keyboard.
        if (keyboardType >= 0) {
            if (scrollOffset > 0) {
                scrollParentBy(-scrollOffset);
                scrollOffset = 0;
            }
            super.cancelAndDismiss();
            resetState();
        } else {
            if (showKeyboardTask != null) {
                editText.removeCallbacks(showKeyboardTask);
            }
            hideKeyboard(context, editText);
        }
    }

    @Override
    public void show() {
        // Panel mode scrolls before posting the popup. System mode removes any pending show and
        // re-posts it 600 ms out, so repeated calls push it back instead of stacking.
        if (keyboardType >= 0) {
            measureAndScroll();
            // The popup layout drops keys while its own input is locked, so it is opened first.
            layout.getEditText().setCanAcceptInput(true);
            super.postShow();
        } else if (showKeyboardTask != null) {
            editText.removeCallbacks(showKeyboardTask);
            editText.postDelayed(showKeyboardTask, 600);
        }
    }

    /**
     * 计算偏移量并滚动父容器
     */
    private void measureAndScroll() {
        // If the layout has no measured height yet, it is measured at exactly screen width and at
        // most screen height. Overlap is the field's screen top plus its height plus the popup
        // height, minus screen height. A field at y=1500 with height 100, an 800-pixel popup and a
        // 2000-pixel screen give 400, so the parent scrolls by 400. A result of 0 or less means no
        // scroll, and hide() then skips the reverse scroll.
        if (editText == null || layout == null) {
            return;
        }
        if (layout.getMeasuredHeight() == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
            layout.measure(widthSpec, heightSpec);
        }

        int[] location = new int[2];
        editText.getLocationOnScreen(location);
        scrollOffset = location[1] + editText.getMeasuredHeight() + layout.getMeasuredHeight() - screenHeight;

        if (scrollOffset <= 0) {
            return;
        }
        scrollParentBy(scrollOffset);
    }

    /**
     * 扫描所有父容器滚动补偿偏移值
     *
     * @param offset
     */
    private void scrollParentBy(int offset) {
        // Walks up from the field's parent to the first ancestor view that can scroll vertically
        // in either direction and scrolls only that one. If no such ancestor exists, nothing
        // moves.
        ViewParent parent = editText.getParent();
        View scrollable = null;
        while (parent instanceof View) {
            View view = (View) parent;
            if (ViewCompat.canScrollVertically(view, 1)
                    || ViewCompat.canScrollVertically(view, -1)) {
                scrollable = view;
                break;
            }
            parent = parent.getParent();
        }
        if (scrollable != null) {
            scrollable.scrollBy(0, offset);
        }
    }

    /**
     * 处理自定义键盘的按键：删除、确认或输入字符
     * @param keyCode
     * @param keyLabel
     */
    @Override
    public void onKeyPressed(int keyCode, String keyLabel) {
        // Edits are made at the cursor, but setText resets the cursor, so it is moved to the end
        // at the close. Delete removes the character before the cursor and rebuilds the text with
        // commas stripped, reformatting it in decimal mode. Enter passes the displayed text,
        // commas included, to the listener. Any exception is printed and the rest of that key's
        // handling is skipped.
        try {
            if (editText == null) {
                return;
            }
            Editable mEditable = editText.getEditableText();
            int start = editText.getSelectionStart();
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (start > 0) {
                    mEditable.delete(start - 1, start);
                }
                String result = getRawText().replace(",", "");
                if (decimalMode) {
                    editText.setText(formatNumber(result));
                } else {
                    editText.setText(result);
                }
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (inputListener != null) {
                    inputListener.onResult(editText.getText().toString());
                }
            } else {
                // With the dot key on, the text as it would be after insertion must match
                // inputPattern. Otherwise, a "0" at position 0 is refused when leading zeros are
                // not allowed.
                if (layout.isDotEnabled()) {
                    StringBuilder nextText = new StringBuilder(mEditable.toString());
                    nextText.insert(start, keyLabel);
                    if (!matchesPattern(nextText.toString())) {
                        return;
                    }
                } else if (start == 0 && !allowLeadingZero && keyLabel.equals("0")) {
                    return;
                }

                // The limit counts only non-comma characters. In decimal mode, once the displayed
                // text reaches maxLength, the filter is widened to twice maxLength so separators
                // do not cut off digits. With maxLength 6 and "12,345" shown, the 5 digits pass
                // the check, the 6 displayed characters trigger the widening, and the sixth digit
                // fits.
                if (getRawText().replace(",", "").length() < maxLength) {
                    if (decimalMode && getRawText().length() >= maxLength) {
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength * 2)});
                    }
                    if (maskEnabled) {
                        mEditable.insert(start, MaskCodec.xorFirstChar(keyLabel));
                    } else {
                        mEditable.insert(start, keyLabel);
                    }
                    if (decimalMode) {
                        String result = getRawText().replace(",", "");
                        editText.setText(formatNumber(result));
                    } else {
                        String result = getRawText().replace(",", "");
                        editText.setText(result);
                    }
                }
            }
            editText.setSelection(editText.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean matchesPattern(String nextText) {
        return inputPattern.matcher(nextText).matches();
    }

    /**
     * Splits at the first dot. Only the integer part goes through formatWithPattern, and the dot
     * and fraction are appended as typed: "1234.5" formats "1234" and then adds ".5".
     */
    protected String formatNumber(String result) {
        String beginSection;
        String endSection = "";
        int dotIndex = result.indexOf(".");
        if (dotIndex != -1) {
            beginSection = result.substring(0, dotIndex);
            endSection = result.substring(dotIndex, result.length());
        } else {
            beginSection = result;
        }
        return formatWithPattern(beginSection, "") + endSection;
    }

    protected String formatWithPattern(String beginSection, String pattern) {
        // Text ending in a dot is returned as is. Otherwise it is parsed as a double and formatted
        // with FLOOR rounding, and text that does not parse is returned unchanged.
        if (!beginSection.endsWith(".")) {
            NumberFormat formatter = new DecimalFormat(pattern);
            formatter.setRoundingMode(RoundingMode.FLOOR);
            try {
                beginSection = formatter.format(Double.parseDouble(beginSection));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return beginSection;
    }

    private void disableSoftInput() {
        EditText editText = getEditText();
        String methodName = null;
        // Below API 14 there is no method name, and the input type is set to TYPE_NULL directly.
        // Otherwise a TextView method is looked up by name and called with false, and any failure
        // falls back to TYPE_NULL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "";
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Method setSoftInputShownOnFocus;
            try {
                setSoftInputShownOnFocus = TextView.class.getMethod(methodName, boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (Exception e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            }
        }
    }

    public void setMaskEnabled(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
    }

    public void setKeyboardOptions(EditTextOptions options) {
        // Stops the countdown before the new options are stored.
        resetState();
        this.keyboardOptions = options;
    }

    /**
     * keyboard set mask type as atm
     */
    private static class MaskCodec {
        /**
         * XOR with the same constant is its own inverse, so xorFirstChar on entry and xorString on
         * read restore the typed characters. xorFirstChar keeps only a label's first character,
         * and an empty label throws, which onKeyPressed catches.
         */
        private static final int MASK = 0x11;

        public static String xorFirstChar(String str) {
            char raw = str.charAt(0);
            char masked = (char) (raw ^ MASK);
            return String.valueOf(masked);
        }

        public static String xorString(String str) {
            char[] raw = str.toCharArray();
            for (int i = 0; i < raw.length; i++) {
                raw[i] ^= MASK;
            }
            return String.copyValueOf(raw);
        }
    }

    /**
     * 隐藏键盘
     * @param activity
     * @param view
     */
    private static void hideKeyboard(Context activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     * @param activity
     * @param view
     */
    private static void showKeyboard(Context activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even where the system would not show it implicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Empty; present because the base class implements View.OnClickListener.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 禁用EditText长按后的“全选”，“复制”，“剪切”，“粘贴”等功能
     * @param editText
     */
    private void disableTextSelection(final EditText editText) {
        // The touch listener returns true for every event, so the EditText's own touch handling
        // never runs. ACTION_DOWN turns off its cursor and selection controllers, and ACTION_UP
        // calls performClick, which fires the click listener that opens the popup.
        if (editText == null)
            return;
        try {
            // 1.禁用长按文字弹出菜单
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            editText.setLongClickable(false);
            // 2.按下时禁用文本选择编辑光标
            editText.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            disableCursorControllers(editText);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            break;
                    }
                    return true;
                }
            });
            // 3.禁用长按后弹出的复制，剪切上下文菜单
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁用编辑器光标控制器
     * @param editText
     */
    private void disableCursorControllers(EditText editText) {
        // If any of these fields is missing, the exception is printed and the controller flags
        // keep their previous values.
        Field editor;
        try {
            editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            // 获取TextView的mEditor对象
            Object editorObj = editor.get(editText);
            // 获取mEditor的mInsertionControllerEnabled字段
            editor = Class.forName("android.widget.Editor")
                    .getDeclaredField("mInsertionControllerEnabled");
            editor.setAccessible(true);
            // 设置InsertionController为false，禁用光标控制器
            editor.set(editorObj, false);
            // 获取mEditor的mSelectionControllerEnabled字段
            editor = Class.forName("android.widget.Editor")
                    .getDeclaredField("mSelectionControllerEnabled");
            editor.setAccessible(true);
            // 设置SelectionController为false，禁用选择文本控制器
            editor.set(editorObj, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
