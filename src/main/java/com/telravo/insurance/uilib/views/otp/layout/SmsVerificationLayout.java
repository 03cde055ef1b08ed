/*
 * Builds a popup for typing an SMS verification code on an on-screen number pad. init inflates the
 * layout, adds the key panel, locks the input field and attaches a text watcher. Panel key presses
 * arrive in onKeyPressed, which edits the field's text, and every text change runs
 * checkCodeLength, which turns the OK state on only when the text length equals verifyCodeLength.
 * startCountdown, stopCountdown, enableResend and showResendPrompt switch the send button, the
 * bottom resend row and the field's input state; startCountdown unlocks the field and
 * stopCountdown and enableResend lock it again. setVerifyCodeLength has to be called before input,
 * because the length starts at 0.
 */
package com.telravo.insurance.uilib.views.otp.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.OCFTLoadingText;
import com.telravo.insurance.uilib.views.edittext.OCFTEditText;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

/**
 * 短信验证码输入弹层，带自定义键盘
 */
public class SmsVerificationLayout extends BasePopupLayout {

    /**
     * Button for requesting a code; while a countdown is shown it is disabled and its text is the
     * countdown line built from countdownFormat.
     */
    private TextView sendCodeView;
    /**
     * Bottom row item shown when a resend is possible; the state methods below show either this
     * view or resendMessageView and hide the other.
     */
    private TextView resendView;
    /**
     * Bottom countdown text, shown only while startCountdown's state is active and filled from
     * countdownBottomFormat.
     */
    private TextView resendMessageView;
    private LinearLayout bottomLayout;
    private TextView titleView;
    private TextView messageView;
    private OCFTEditText editText;
    private TextView cancelView;
    private TextView okView;
    private boolean autoRequest;
    private OCFTLoadingText loadingTextView;
    /**
     * Assigned only in the single-argument constructor; read by setOkEnable to color the OK view
     * when the key panel is not initialized.
     */
    private Context hostContext;
    /**
     * Format strings loaded in init; startCountdown fills each one with the remaining seconds
     * through String.format.
     */
    private String countdownFormat, countdownBottomFormat;
    /**
     * Starts at 0 until setVerifyCodeLength is called. At 0 onKeyPressed inserts no characters, and
     * checkCodeLength treats empty input as complete.
     */
    private int verifyCodeLength;

    public SmsVerificationLayout(Context context) {
        super(context);
        hostContext = context;
    }

    public SmsVerificationLayout(Context context, AttributeSet attrs) {
        // Delegates with a default style attribute of 0, so both attribute constructors end in the
        // three-argument form.
        this(context, attrs, 0);
    }

    public SmsVerificationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OCFTEditText getEditText() {
        return editText;
    }

    /**
     * 设置输入框提示
     *
     * @param s
     */
    public void setInputHintText(String s) {
        editText.setHintText(s);
    }

    /**
     * 设置输入标题文本
     *
     * @param s
     */
    public void setInputTitleText(String s) {
        editText.setTitleText(s);
        // TextUtils.isEmpty is true for null as well as "", so either value hides the title row
        // instead of showing an empty one.
        if (!TextUtils.isEmpty(s)) {
            editText.setTitleTextVisibility(View.VISIBLE);
        } else {
            editText.setTitleTextVisibility(View.GONE);
        }
    }

    /**
     * Cursor, key-panel acceptance and the enabled flag are switched together, so what
     * onKeyPressed accepts (it checks getCanAcceptInput) matches what the field looks like;
     * enabling also requests focus so the FOCUS background applies to the focused field.
     */
    public void setEditTextEnable(boolean enable) {
        editText.setCursorVisible(enable);
        editText.setCanAcceptInput(enable);
        editText.setEnabled(enable);
        if (enable) {
            editText.requestFocus();
            editText.setEditBackground(OCFTEditText.BackgroundType.FOCUS);
        } else {
            editText.setEditBackground(OCFTEditText.BackgroundType.UN_ENABLE);
        }
    }

    /**
     * 设置输入标题是否显示
     *
     * @param v
     */
    public void setInputTitleVisibility(int v) {
        editText.setTitleTextVisibility(v);
    }

    public void setIsShowHintToTitleWhenFocus(Boolean b) {
        editText.setShowHintToTitleWhenFocus(b);
    }

    public void setIsFixTitleVisibility(Boolean b) {
        editText.setFixTitleVisibility(b);
    }

    public void setResendText(String s) {
        editText.setResendText(s);
    }

    @Override
    protected void init(Context context) {
        // The base setup runs first; everything after it fills fields such as keyPanelContainer
        // and keyPanel that the other methods here use.
        super.init(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(getLayoutId(), this);
        keyPanelContainer = view.findViewById(R.id.keyboard_container);
        backgroundLayout = view.findViewById(R.id.popup_background_layout);
        // Inflated with attachToRoot false so the view is not added to this layout; the next lines
        // add it to keyPanelContainer instead.
        keyPanelView = inflater.inflate(R.layout.otp_keyboard_container_layout_a, this, false);
        keyPanel = (OTPKeyPanelLayout) keyPanelView.findViewById(R.id.otp_password_key_panel);
        // Registers this layout as the panel's listener, which routes every panel key to
        // onKeyPressed below.
        keyPanel.setKeyboardListener(this);
        keyPanelContainer.addView(keyPanelView);
        titleView = findViewById(R.id.base_popup_title);
        messageView = findViewById(R.id.base_popup_message);
        cancelView = findViewById(R.id.base_popup_cancel);
        okView = findViewById(R.id.base_popup_ok);
        if (okView != null) {
            if (keyPanel instanceof OTPKeyPanelLayout) {
                // INVISIBLE rather than GONE keeps the OK view's space in the layout while hiding
                // it.
                okView.setVisibility(View.INVISIBLE);
            }
        }
        editText = (OCFTEditText) findViewById(R.id.sms_input_edit_text);

        if (editText != null) {
            // The field starts locked: no cursor, no key-panel input and the disabled background,
            // until startCountdown or setEditTextEnable(true) opens it.
            editText.setCursorVisible(false);
            editText.setCanAcceptInput(false);
            editText.setEditBackground(OCFTEditText.BackgroundType.UN_ENABLE);
            int color = getResources().getColor(R.color.keyboard_dialog_background);
            editText.setTitleBackground(color);
            // The system soft keyboard is hidden; text reaches the field only through
            // onKeyPressed.
            editText.hideSoftInput();
            // The back key acts as cancel, once per press on its key-down. Returning true consumes
            // both events so the default back handling does not also run.
            editText.getEditView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            cancelView.callOnClick();
                        }
                        return true;
                    }
                    return false;
                }
            });
            // checkCodeLength runs before the outside listener's onTextChanged, so that listener
            // already sees the OK state that matches the new length.
            editText.getEditView().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (textChangedListener != null) {
                        textChangedListener.beforeTextChanged(s, start, count, after);
                    }
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    checkCodeLength();
                    if (textChangedListener != null) {
                        textChangedListener.onTextChanged(s, start, before, count);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                    if (textChangedListener != null) {
                        textChangedListener.afterTextChanged(s);
                    }
                }
            });
        }

        sendCodeView = findViewById(R.id.tv_sms);
        // The send button starts with its own color and size; the state methods later switch it to
        // the H3_ts size and the main or weak text color.
        sendCodeView.setTextColor(getResources().getColor(R.color.get_verify_text_color));
        sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.paff_edittext_get_verify_textsize));

        bottomLayout = findViewById(R.id.layout_sms_bottom);
        resendView = findViewById(R.id.tv_sms_bottom);
        resendMessageView = findViewById(R.id.tv_sms_bottom_message);
        countdownFormat = context.getString(R.string.verification_tic);
        countdownBottomFormat = context.getString(R.string.verification_tic_bottom);
        loadingTextView = findViewById(R.id.ocft_loading_text);
        // setOkEnable reads keyPanel and okView, so this has to come after both are looked up
        // above; the popup starts with OK disabled.
        setInputTitleVisibility(View.GONE);
        setOkEnable(false);


    }

    @Override
    public void setTitle(String s) {
        // Both setTitle overloads write straight to titleView; unlike setMessage, an empty title
        // does not hide the view.
        titleView.setText(s);
    }

    @Override
    public void setTitle(CharSequence s) {
        titleView.setText(s);
    }

    @Override
    public void setMessage(String s) {
        messageView.setText(s);
        // Empty or null text hides the message line through setMessageEnable(false); stopCountdown
        // uses setMessage("") for this.
        if (!TextUtils.isEmpty(s)) {
            setMessageEnable(true);
        } else {
            setMessageEnable(false);
        }
    }

    @Override
    public void setMessage(CharSequence s) {
        messageView.setText(s);
        if (!TextUtils.isEmpty(s)) {
            setMessageEnable(true);
        } else {
            setMessageEnable(false);
        }
    }

    @Override
    public void setMessageEnable(boolean enable) {
        // Only a GONE view is made VISIBLE; a view that is INVISIBLE stays invisible when enabled,
        // and only its enabled flag changes.
        if (enable && messageView.getVisibility() == View.GONE) {
            messageView.setVisibility(View.VISIBLE);
        }
        if (!enable) {
            messageView.setVisibility(View.GONE);
        }
        messageView.setEnabled(enable);
    }

    @Override
    public void setClearImageEnable(boolean b) {
        editText.setIsClearImageShow(b);
    }

    /*************************** loading动画显示**********************************/


    @Override
    public void showLoading() {

        if (loadingTextView != null) {
            // The visibility check keeps repeated calls from restarting the animation; hideLoading
            // mirrors it and stops the animation before hiding.
            if (loadingTextView.getVisibility() != VISIBLE) {
                loadingTextView.setVisibility(VISIBLE);
                loadingTextView.startLoading();
            }
        }
    }

    @Override
    public void hideLoading() {
        if (loadingTextView != null) {
            if (loadingTextView.getVisibility() != GONE) {
                loadingTextView.stopLoading();
                loadingTextView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setLoadingText(String s) {
        if (loadingTextView != null) {
            loadingTextView.setLoadingText(s);
        }
    }

    @Override
    public void setOkEnable(boolean enable) {
        // With the key panel initialized, both the panel's OK key and okView take the state;
        // otherwise only okView does, and its text color is set from hostContext instead.
        if (keyPanel.isInitialized()) {
            keyPanel.setOkEnable(enable);
            okView.setEnabled(enable);;
        } else {
            okView.setEnabled(enable);;
            setTextColorByState(hostContext, okView, enable);
        }
    }

    @Override
    public boolean isInputComplete() {
        // Reads the state back from the same place setOkEnable wrote it; with verifyCodeLength 6,
        // "12345" gives false and "123456" gives true.
        boolean ret = false;
        if (keyPanel.isInitialized()) {
            ret = keyPanel.isOkEnabled();
        } else {
            ret = okView.isEnabled();
        }
        return ret;
    }

    @Override
    public boolean isKeyPanelShown() {
        // Reports whether the panel is initialized, not whether it is visible;
        // setKeyboardVisibility does not change this result.
        return keyPanel.isInitialized();
    }

    @Override
    public void setDotEnable(boolean enable) {
        keyPanel.setDotEnable(enable);
    }

    public boolean isDotEnabled() {
        return keyPanel.isDotEnabled();
    }

    @Override
    public void setKeyboardVisibility(int visibility) {
        keyPanel.setVisibility(visibility);
    }

    /********************************
     * 验证码控制部分
     *******************************************/


    /**
     * 停止计时重新发送验证码
     */
    @Override
    public void stopCountdown() {
        editText.resetSmsButton();
        // Setting "" fires the text watcher, so checkCodeLength runs and turns OK off unless
        // verifyCodeLength is 0.
        editText.getEditView().setText("");//清空验证码
        editText.getEditView().setHint(R.string.sms_verification_code);//恢复hint
        editText.setCanAcceptInput(false);
        editText.setEnabled(false);
        //发送验证码按钮
        sendCodeView.setText(R.string.input_verification_code);
        sendCodeView.setTextColor(getResources().getColor(R.color.common_text_main));
        sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.H3_ts));
        //标题文字
        setMessage("");
        // setMessage("") hides the message line, and setEditTextEnable(false) also hides the
        // cursor and applies the UN_ENABLE background.
        setEditTextEnable(false);
        //下面的重试组件
        sendCodeView.setEnabled(true);
        resendView.setText("重新发送");
        resendView.setVisibility(View.VISIBLE);
        resendMessageView.setVisibility(View.GONE);
    }

    /**
     * 恢复可重新发送状态，不清空已输入的验证码
     */
    public void enableResend() {
        // Unlike stopCountdown, the typed code, the hint and the message stay as they are, and
        // setEditTextEnable is not called, so the cursor and background are left unchanged.
        editText.resetSmsButton();
        editText.setCanAcceptInput(false);
        editText.setEnabled(false);
        //发送验证码按钮
        sendCodeView.setText(R.string.input_verification_code);
        sendCodeView.setEnabled(true);
        sendCodeView.setTextColor(getResources().getColor(R.color.common_text_main));
        sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.H3_ts));
        //下面的重试组件
        resendView.setText("重新发送");
        resendView.setVisibility(View.VISIBLE);
        resendMessageView.setVisibility(View.GONE);
    }

    @Override
    public void setOnComponentClickListener(OnClickListener l) {
        // A null listener is ignored and the existing listeners stay; a non-null one receives
        // clicks from all four views and has to tell them apart by the View it is given.
        if (l != null) {
            cancelView.setOnClickListener(l);
            okView.setOnClickListener(l);
            sendCodeView.setOnClickListener(l);
            resendView.setOnClickListener(l);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.keyboard_sms_verification_layout;
    }


    @Override
    public void onKeyPressed(int keyCode, String key) {
        // While the field is locked every key is dropped, delete and enter included, and
        // keyboardListener is not told either.
        if (!editText.getCanAcceptInput()) {
            return;
        }
        Editable editable = editText.getEditView().getEditableText();
        // Edits happen at the cursor position, not at the end of the text.
        int selectionStart = editText.getEditView().getSelectionStart();
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Delete removes the character before the cursor; with the cursor at 0 nothing is
            // removed.
            if (selectionStart > 0) {
                editable.delete(selectionStart - 1, selectionStart);
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (okView != null) {
                okView.callOnClick();
            }
        } else if (editable.length() < verifyCodeLength) {
            editable.insert(selectionStart, key);
        }
        // The outer listener is called after the edit, for every key that gets past the lock
        // check, even one whose insert was skipped.
        if (keyboardListener != null) {
            keyboardListener.onKeyPressed(keyCode, key);
        }
    }


    /**
     * checkCodeLength is not run here, so the OK state follows the new length only after the next
     * text change.
     */
    public void setVerifyCodeLength(int verifyCodeLength) {
        this.verifyCodeLength = verifyCodeLength;
    }

    public int getVerifyCodeLength() {
        return verifyCodeLength;
    }


    /**
     * 显示重新获取验证码提示,默认下次可重新获取
     *
     */
    public void showResendPrompt() {
        // Only the send button and the bottom row change; the field's input state and the typed
        // text stay as they are.
        sendCodeView.setEnabled(true);
        sendCodeView.setText(R.string.verification_resend);
        sendCodeView.setTextColor(getResources().getColor(R.color.common_text_main));
        sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.H3_ts));
        resendView.setText("重新发送");
        resendView.setVisibility(View.VISIBLE);
        resendMessageView.setVisibility(View.GONE);
    }

    /**
     * 开始倒计时
     * @param second
     *
     */
    public void startCountdown(int second) {
        sendCodeView.setEnabled(false);
        // The seconds are drawn once per call; nothing here counts down, so the caller calls again
        // with each new value to update both texts.
        sendCodeView.setText(String.format(countdownFormat, second));
        sendCodeView.setTextColor(getResources().getColor(R.color.common_text_weak));
        sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.H3_ts));
        resendView.setVisibility(View.GONE);
        resendMessageView.setVisibility(View.VISIBLE);
        resendMessageView.setText(String.format(countdownBottomFormat, second));
        // This is the step that opens the field to key-panel input; no background is set here,
        // unlike setEditTextEnable(true).
        editText.setEnabled(true);
        editText.setCanAcceptInput(true);
        editText.setEnabled(true);
        editText.setCursorVisible(true);
    }

    /**
     * 清除输入
     */
    public void clearInputText() {
        // Clearing fires the text watcher, which turns OK off unless verifyCodeLength is 0.
        editText.getEditView().setText("");
    }

    public String getInputVerifyCode() {
        // Returns the text as typed, which can be shorter than verifyCodeLength.
        return editText.getEditView().getText().toString();
    }

    /**
     * 检查验证码长度，不等于指定长度则禁用确定按钮
     *
     */
    private void checkCodeLength() {
        if (editText != null) {
            int codeLength = editText.getEditView().length();
            // Only an exact match enables OK; with verifyCodeLength 4, "123" and "12345" both
            // disable it, and with 0 only empty text enables it.
            if (verifyCodeLength != codeLength) {
                setOkEnable(false);
            } else {
                setOkEnable(true);
            }
        }
    }

    public void setAutoRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
    }

    @Override
    public void setOutsideTouchable(boolean enable) {
        // When enabled, a tap on the background outside the content acts as cancel by clicking
        // cancelView; passing false removes that listener.
        if (backgroundLayout != null) {
            if (enable) {
                backgroundLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, SmsVerificationLayout.class);
                        cancelView.callOnClick();
                    }
                });
            } else {
                backgroundLayout.setOnClickListener(null);
            }
        }
    }
}
