/*
 * Builds a compound text-input widget: it inflates a fixed layout, asks EditTextFactory for an
 * EditTextHelper, inserts that helper's EditText into the main row, and surrounds it with a title,
 * hint, clear, eye and error icons, an SMS button and an image-code switcher. The constructor runs
 * inflate, bindViews, bindListeners, applyAttributes and refreshState in that order, because each
 * step reads views or fields set by the one before. refreshState is the shared recompute step:
 * focus changes, text changes, validation, enabling and setters all funnel into it to repaint text
 * color, background, password masking, the title/hint swap and the clear icon. Text edits flow
 * through a TextWatcher that optionally validates, refreshes and then calls overridable hooks,
 * unless settingTextFromJs is set. setKeyboardInputType can swap in a new helper through
 * rebuildEditText, after which the stored size, color, length, hint and listeners are pushed onto
 * the new EditText.
 */
package com.telravo.insurance.uilib.views.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.otp.listeners.PopupListener;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Title: 自定义View<br>
 * Description: 自定义View<br>
 */
public class OCFTEditText extends RelativeLayout {
    /**
     * Read only in setEditType for the password type, to decide whether the eye icon appears;
     * applyAttributes sets it from isEyeImageShow, defaulting to the helper's isEnabled().
     */
    private Boolean eyeImageShow = true;
    private Boolean clearImageShow = true;
    /**
     * True shows the characters (HideReturnsTransformationMethod), false masks them; the eye click
     * and refreshState both apply it, and setEditType's password case starts it at false.
     */
    private Boolean passwordVisible = true;
    /**
     * resetSmsButton cancels and nulls this timer and fires countdownEndListener only when it was
     * non-null, so a reset with no running timer sends no end event.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    //当前倒计时剩余时间
    private int countdownTime = 0;
    /**
     * Called at the end of every refreshState, after the onStateRefreshed hook.
     */
    private RefreshListener refreshListener;
    /**
     * Filled from the resendText attribute; applyAttributes falls back to the verification_tic
     * string when the attribute is null or empty.
     */
    private String resendText;

    private int sendSmsPeriod;
    private CountdownEndListener countdownEndListener;

    /**
     * The listener is called from resetSmsButton when an existing countdown timer is cancelled.
     */
    public void setSmsCountdownEndListener(CountdownEndListener countdownEndListener) {
        this.countdownEndListener = countdownEndListener;
    }

    /**
     * common.
     */
    private String hintText;  // 初始显示文字
    /**
     * Null or empty hides the error icon; any other value shows it, and tapping the icon opens a
     * popup with this text.
     */
    private String errorText; // 错误显示文字
    /**
     * When true, refreshState picks the error background ahead of focus; validate changes only
     * errorText, so the error background needs setErrorState(true) plus a refresh.
     */
    private Boolean errorState = false;
    //是否显示边框
    private boolean showEditBorder = true;
    //是否显示title
    private Boolean showTitle = false;
    //两行模式 专用的
    private Boolean showHintToTitleWhenFocus = false;
    //是否始终显示title
    private Boolean fixTitleVisibility = false;
    //验证码切换
    private ViewSwitcher codeSwitcher;
    //底部布局
    private LinearLayout smsBottomLayout;

    /**
     * Kept here instead of on this layout, because the override of setOnFocusChangeListener stores
     * it and dispatchFocusChange forwards focus events of the inner EditText to it.
     */
    private View.OnFocusChangeListener focusChangeListener;

    /**
     * Necessary views.
     */
    private LinearLayout mainLayout;
    /**
     * Can be replaced by rebuildEditText; editView is always the EditText taken from the current
     * helper, so both must be read after any rebuild.
     */
    protected EditTextHelper editTextHelper;
    /**
     * True when the edit_type attribute is 1; decides at construction whether the factory builds
     * the password helper.
     */
    private boolean passwordMode;
    private EditText editView; // 编辑框
    private TextView verifyText; // 验证码文字
    private TextView smsText; // 短信验证-重新发送
    private TextView smsBottomText; // 底部布局短信验证-重新发送
    private TextView smsBottomMessage; // 底部布局短信提示信息
    private ImageView verifyImage; // 图形验证码
    private ImageView imageLeft; // 左侧图标
    private ImageView imageClear; // 后置clear按钮
    private ImageView imageEye; // 后置密码key按钮
    private ImageView imageError; // 中置错误提示按钮

    /**
     * Listeners
     */
    private List<InputValidator> validators; // 校验
    private TextCallback validateCallback; // 回调
    private View divLine;

    /**
     * When false, gaining focus keeps the normal background and does not move the hint into the
     * title; the setter does not refresh, so the change shows on the next focus change or refresh.
     */
    private Boolean canAcceptInput = true;
    /**
     * Boxed flag unboxed by the TextWatcher; applyAttributes assigns it as its first step, before
     * any text is set.
     */
    private Boolean autoValidate;

    /**
     * Kept so setKeyboardInputType can call setKeyboardType again on a helper created by
     * rebuildEditText.
     */
    private int keyboardType;
    /**
     * Defaults to 500 from attributes; setKeyboardInputType type 1 treats exactly 500 as "not
     * configured" and lowers it to 11.
     */
    private int maxWordLength; // 最大字符长度
    private int editType; // 编辑栏处理类型
    private int editXmlInputType; // Xml文件输入法类型

    /**
     * Pixel size kept so rebuildEditText and setTextFontType can reapply it to whichever EditText
     * is current.
     */
    private int editTextSize; // 编辑框字体大小
    /**
     * Color for the enabled state; refreshState restores it on every call, so colors set only on
     * the view are overwritten.
     */
    private int editTextColor; // 编辑字体颜色
    private boolean singleLine; // 是否是单行输入
    /**
     * While true, all three TextWatcher callbacks return at once, so no validation, refresh or
     * hooks run for that text change.
     */
    private boolean settingTextFromJs = false;

    private TextView titleView;
    private String titleText;

    /**
     * Stored even without a helper, so setKeyboardType can push it to a newly built helper.
     */
    private boolean doneButtonEnable = true;
    /**
     * At most one popup is kept; showErrorPopup dismisses the previous one before making a new
     * one, and onDetachedFromWindow dismisses it.
     */
    private PopupWindow errorPopup;

    /**
     * Uses defStyleAttr 0, so only XML attributes and the library defaults apply.
     */
    public OCFTEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OCFTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored first because bindViews and layoutEditView read this field, not the constructor
        // argument.
        this.context = context;
        hintText = "";
        titleText = "";
        // The layout is attached directly to this RelativeLayout, so the findViewById calls in
        // bindViews search it.
        inflate(context, R.layout.view_edit_text, this);
        // Views must exist before bindListeners attaches listeners to them and before
        // applyAttributes changes their visibility.
        bindViews(attrs);
        bindListeners();
        // Attributes come after the listeners, so the initial editText attribute already goes
        // through the TextWatcher.
        applyAttributes(context, attrs);
        // Hides the title that applyAttributes may have shown; it later reappears through the
        // focus and blur rules, unless fixTitleVisibility is set, in which case this call does
        // nothing.
        setTitleVisibility(GONE);
        refreshState();
    }

    /**
     * Reads only edit_type here, ahead of the other attributes, because the kind of helper must be
     * chosen before its EditText can be placed in the layout.
     */
    private void bindViews(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OCFTEditText);
        passwordMode = a.getInt(R.styleable.OCFTEditText_edit_type, -1) == 1;
        a.recycle();

        mainLayout = (LinearLayout) findViewById(R.id.edit_main);
        imageClear = (ImageView) findViewById(R.id.img_clear);
        editTextHelper = EditTextFactory.getInstance().createEditText(context, passwordMode);
        editView = editTextHelper.getEditText();
        // Must run after mainLayout exists, since the EditText is inserted as a child of
        // edit_main.
        layoutEditView();
        imageLeft = (ImageView) findViewById(R.id.img_left);
        imageEye = (ImageView) findViewById(R.id.img_eye);
        divLine = findViewById(R.id.dev_line);
        smsText = (TextView) findViewById(R.id.tv_sms);
        smsBottomLayout = (LinearLayout) findViewById(R.id.layout_sms_bottom);
        smsBottomText = (TextView) findViewById(R.id.tv_sms_bottom);
        smsBottomMessage = (TextView) findViewById(R.id.tv_sms_bottom_message);
        codeSwitcher = (ViewSwitcher) findViewById(R.id.vs_code);
        verifyText = (TextView) findViewById(R.id.tv_code);
        verifyImage = (ImageView) findViewById(R.id.image_code);
        titleView = (TextView) findViewById(R.id.edit_title);
        imageError = (ImageView) findViewById(R.id.image_error);
    }

    /**
     * Gives the EditText the a_8size height, weight 1 and an a_2size left margin, then inserts it
     * at index 1 so it sits after the first child of edit_main; rebuildEditText calls it again
     * after removing the old view.
     */
    private void layoutEditView() {
        editView.setCursorVisible(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.a_8size));
        params.weight = 1;
        params.setMargins((int) context.getResources().getDimension(R.dimen.a_2size), 0, 0, 0);
        editView.setLayoutParams(params);
        LinearLayout layout = (LinearLayout) findViewById(R.id.edit_main);
        layout.addView(editView, 1);
        // Measures the new EditText once with an unspecified width and the exact row height, so it
        // has a measured size before the next layout pass.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = context.getResources().getDimensionPixelSize(R.dimen.a_8size);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        editView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 保存外部焦点监听器，内部编辑框焦点变化时转发给它
     * @param listener
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        // Not passed to super, so focus of the outer layout itself is not reported; only the inner
        // EditText's focus reaches the listener.
        focusChangeListener = listener;
    }

    /**
     * Also called by rebuildEditText for a new helper; setOnClickListener replaces the icon
     * listeners, while the TextWatcher and focus listener go onto the new EditText.
     */
    private void bindListeners() {
        if (editTextHelper != null) {
            editTextHelper.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocus) {
                    // Picks the background in order: no border gives transparent; focus with
                    // canAcceptInput gives the focus drawable and may move the hint to the title;
                    // otherwise the normal drawable and the blur title rules.
                    if (!showEditBorder) {
                        mainLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    } else if (isFocus && canAcceptInput) {
                        mainLayout.setBackground(getResources().getDrawable(R.drawable.paff_edit_background_focus));
                        showTitleOnFocus();
                    } else {
                        mainLayout.setBackground(getResources().getDrawable(R.drawable.paff_edit_background_normal));
                        updateTitleOnBlur();
                    }
                    dispatchFocusChange(view, isFocus);
                    // refreshState recomputes the background with errorState and the enabled flag
                    // included, so it can override the drawable chosen just above.
                    refreshState();
                }
            });
        }

        if (imageClear != null) {
            imageClear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, OCFTEditText.class);
                    // After the helper clears the text, the TextWatcher's refreshState hides the
                    // clear icon, since the text is empty.
                    editTextHelper.clear();
                }
            });
        }

        if (imageEye != null) {
            imageEye.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, OCFTEditText.class);
                    // Flips between shown and masked; the drawable and transformation set here
                    // match those refreshState applies for the same value.
                    passwordVisible = !passwordVisible;
                    if (passwordVisible) {
                        imageEye.setBackground(getResources().getDrawable(R.drawable.common_inputbox_ic_eye_nor));
                        editView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        imageEye.setBackground(getResources().getDrawable(R.drawable.common_inputbox_ic_eye_disable));
                        editView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Puts the cursor back at the end of the text after the transformation
                    // changes.
                    editView.setSelection(editTextHelper.getLength());
                }
            });
        }

        if (codeSwitcher != null) {
            codeSwitcher.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, OCFTEditText.class);
                }
            });
        }
        if (smsText != null) {
            smsText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, OCFTEditText.class);
                }
            });
        }

        if (imageError != null) {
            imageError.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, OCFTEditText.class);
                    // Focus is cleared first because the delayed popup code shows nothing while
                    // the EditText is focused.
                    if (errorText != null) {
                        getEditView().clearFocus();
                        showErrorPopup(v, errorText);
                    }
                }
            });
        }
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (settingTextFromJs) { return; }
                onBeforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (settingTextFromJs) {
                    return;
                }
                onEditTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (settingTextFromJs) { return; }
                // Validation runs before refreshState, so the error icon set by validate is then
                // hidden or kept by the focus rule inside refreshState.
                if (autoValidate) {
                    validate();
                }
                refreshState();
                postInvalidate();
                // Subclass hook, called after the widget has refreshed and invalidated itself.
                onAfterTextChanged(s);
            }
        });
    }

    public void setCursorVisible(boolean visible) {
        editView.setCursorVisible(visible);
    }

    /**
     * Empty hooks for subclasses; they receive the same arguments as the TextWatcher and are
     * skipped while settingTextFromJs is true.
     */
    public void onEditTextChanged(CharSequence s, int start, int before, int count) {}

    public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onAfterTextChanged(Editable s) {}

    private Context context;

    /**
     * Order matters here: autoValidate is set first because setEditTextWord below fires the
     * TextWatcher, which unboxes it; hint and title are set before setEditType so its defaults
     * fill only empty values; setEditXmlInputType runs last, so a listed XML value replaces the
     * input type setEditType chose.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OCFTEditText);
        setAutoValidate(a.getBoolean(R.styleable.OCFTEditText_autoValidate, false));
        // Showing the SMS button also shows or hides the bottom SMS layout.
        setSmsVerifyVisibility(a.getInt(R.styleable.OCFTEditText_smsVerifyVisible, GONE));
        setImageVerifyVisibility(a.getInt(R.styleable.OCFTEditText_imageVerifyVisible, GONE));
        setLeftImageVisibility(a.getInt(R.styleable.OCFTEditText_leftImageVisible, GONE));
        setDivLineVisibility(a.getInt(R.styleable.OCFTEditText_divLineVisible, GONE));
        // 默认显示title
        setIsShowTitle(a.getInt(R.styleable.OCFTEditText_titleVisible, VISIBLE));
        setImageErrorVisibility(a.getInt(R.styleable.OCFTEditText_imageErrorVisible, GONE));
        // Divider visibility is applied a second time with the same attribute and default, so the
        // result equals the earlier call.
        setDivLineVisibility(a.getInt(R.styleable.OCFTEditText_divLineVisible, GONE));
        setIsClearImageShow(a.getBoolean(R.styleable.OCFTEditText_isClearImageShow, true));
        // The eye default follows the helper's isEnabled(), so a disabled helper hides the eye
        // unless the attribute says otherwise.
        setIsEyeImageShow(a.getBoolean(R.styleable.OCFTEditText_isEyeImageShow, editTextHelper.isEnabled()));
        // 初始化编辑框提前编辑的文字内容
        setEditTextWord(a.getString(R.styleable.OCFTEditText_editText));
        titleText = a.getString(R.styleable.OCFTEditText_titleText);
        resendText = a.getString(R.styleable.OCFTEditText_resendText);
        // setTitleText shows the title when this value is non-empty; the constructor then hides it
        // again.
        setTitleText(titleText);
        // A missing or empty attribute both lead to the verification_tic string.
        if (resendText == null || TextUtils.isEmpty(resendText)) {
            resendText = this.context.getString(R.string.verification_tic);
        }
        // 初始化初始显示文字
        hintText = a.getString(R.styleable.OCFTEditText_hintText);
        // Also stores the hint in hintText, which the title logic and setEditType read.
        setHintText(hintText);
        // title 默认颜色
        setTitleTextColor(a.getColor(R.styleable.OCFTEditText_upTitleTextColor,
                getResources().getColor(R.color.edit_title_text_color)));
        // hint默认颜色
        setHintTextColor(a.getColor(R.styleable.OCFTEditText_ocftHintTextColor,
                getResources().getColor(R.color.hint_text_color)));
        // 短信验证文字颜色值 - Normal
        smsText.setTextColor(a.getColor(R.styleable.OCFTEditText_requestSmsTextColor,
                getResources().getColor(R.color.get_verify_text_color)));
        // title字体大小
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                a.getDimensionPixelSize(R.styleable.OCFTEditText_titleTextSize,
                        getResources().getDimensionPixelSize(R.dimen.paff_edittext_title_textsize)));
        // divline
        setDivLineColor(a.getColor(R.styleable.OCFTEditText_div_line_color,
                getResources().getColor(R.color.div_line_color)));
        // 两行模式
        setShowHintToTitleWhenFocus(a.getBoolean(R.styleable.OCFTEditText_showHintToTitleWhenFocus, false));
        // 始终显示title
        setFixTitleVisibility(a.getBoolean(R.styleable.OCFTEditText_isFixTitleVisibility, false));
        // 设置输入框字体大小
        editTextSize = a.getDimensionPixelSize(R.styleable.OCFTEditText_editTextSize,
                getResources().getDimensionPixelSize(R.dimen.paff_edittext_textsize));
        // COMPLEX_UNIT_PX because the size came from getDimensionPixelSize, which already converts
        // to pixels.
        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
        // 设置编辑框字体最大长度
        maxWordLength =  a.getInt(R.styleable.OCFTEditText_edit_max_word_length, 500);
        // Passes the length to the helper; the stored value is reused by rebuildEditText and
        // setKeyboardType.
        setEditMaxWordlength(maxWordLength);
        // 设置编辑框字体颜色
        editTextColor = a.getColor(R.styleable.OCFTEditText_inputTextColor,
                getResources().getColor(R.color.edit_text_color));
        setEditTextColor(editTextColor);
        //是否是单行编辑框
        singleLine = a.getBoolean(R.styleable.OCFTEditText_singleLine, true);
        setSingleLine(singleLine);
        //编辑栏类型（密码/短信/图形验证码/手机等）
        editType = a.getInt(R.styleable.OCFTEditText_edit_type, -1);
        // Reads edit_type again, the same attribute bindViews used to pick the helper.
        setEditType(editType);
        //设置Xml文件中的输入框的inputType类型
        editXmlInputType = a.getInt(R.styleable.OCFTEditText_edit_inputtype,
                InputType.TYPE_CLASS_TEXT);
        setEditXmlInputType(editXmlInputType);
        //用完释放掉
        a.recycle();
    }

    public Boolean getCanAcceptInput() {
        return canAcceptInput;
    }

    /**
     * Only stores the flag; no refresh happens here.
     */
    public void setCanAcceptInput(Boolean canAcceptInput) {
        this.canAcceptInput = canAcceptInput;
    }

    /***
     * 设置编辑框的类型（密码/短信验证码/图形验证码/手机等）
     *
     * @param editTypeParam 当前EditText的类型
     */
    private void setEditType(int editTypeParam) {
        // Each case fills the hint only when both the hintText field and the view's hint are
        // empty, so an XML hintText always wins. For type 1 with no hintText, the hint becomes
        // edit_text_password and, with no titleText, the title takes the same text. Types 2 and 3
        // force clearImageShow to true, overriding the isClearImageShow attribute applied earlier.
        switch (editTypeParam) {
            case 0:
                clearImageShow = true;
                break;

            // 密码输入框
            case 1:
                // 隐藏密码输入框
                editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // 设置编辑栏hint文本
                if (TextUtils.isEmpty(hintText) && TextUtils.isEmpty(getHintText())) {
                    hintText = context.getString(R.string.edit_text_password);
                    setHintText(hintText);
                }
                setTitleTextVisibility(View.VISIBLE);
                if (eyeImageShow) {
                    setImageEyeVisibility(VISIBLE);
                }
                if (TextUtils.isEmpty(titleText)) {
                    setTitleText(getHintText());
                }
                // Starts masked; refreshState applies the PasswordTransformationMethod and the
                // disabled eye drawable.
                passwordVisible = false;
                showHintToTitleWhenFocus = true;
                break;

            // 短信验证码
            case 2:
                if (TextUtils.isEmpty(hintText) && TextUtils.isEmpty(getHintText())) {
                    hintText = context.getString(R.string.sms_verification_code);
                    setHintText(hintText);
                }
                clearImageShow = true;
                // Showing the SMS button makes the bottom SMS layout visible too.
                setSmsVerifyVisibility(VISIBLE);
                setDivLineVisibility(VISIBLE);
                break;

            // 图形验证码
            case 3:
                if (TextUtils.isEmpty(hintText) && TextUtils.isEmpty(getHintText())) {
                    hintText = context.getString(R.string.edit_image_identify_code);
                    setHintText(hintText);
                }
                // The error icon is shown at once for the image-code type, before any errorText
                // exists; a tap does nothing until errorText is set.
                setImageErrorVisibility(VISIBLE);
                // clear按钮
                clearImageShow = true;
                setImageVerifyVisibility(VISIBLE);
                setDivLineVisibility(VISIBLE);
                break;

            case 4:
                clearImageShow = true;
                break;

            // 手机号
            case 5:
                if (TextUtils.isEmpty(hintText) && TextUtils.isEmpty(getHintText())) {
                    hintText = context.getString(R.string.edit_text_account_phone);
                    setHintText(hintText);
                }
                if (TextUtils.isEmpty(titleText)) {
                    setTitleText(getHintText());
                }
                showHintToTitleWhenFocus = true;
                break;

            default:
                break;
        }
    }

    /***
     * @param editXmlInputTypeParam 当前EditText的xml文件配置输入法类型
     */
    private void setEditXmlInputType(int editXmlInputTypeParam) {

        // Negative values leave the input type unchanged.
        if (editXmlInputTypeParam < 0) {
            return;
        }
        // Each listed value is passed to setInputType unchanged; any value not listed leaves the
        // input type set earlier, including the password type from setEditType.
        switch (editXmlInputTypeParam) {
            case 1:
                editView.setInputType(1);
                break;
            case 2:
                editView.setInputType(2);
                break;
            case 3:
                editView.setInputType(3);
                break;
            case 4:
                editView.setInputType(4);
                break;
            case 17:
                editView.setInputType(17);
                break;
            case 18:
                editView.setInputType(18);
                break;
            case 4097:
                editView.setInputType(4097);
                break;
            case 4098:
                editView.setInputType(4098);
                break;
            case 8193:
                editView.setInputType(8193);
                break;
            case 8194:
                editView.setInputType(8194);
                break;
            case 20:
                editView.setInputType(20);
                break;
            case 33:
                editView.setInputType(33);
                break;
            case 36:
                editView.setInputType(36);
                break;
            case 49:
                editView.setInputType(49);
                break;
            case 65:
                editView.setInputType(65);
                break;
            case 81:
                editView.setInputType(81);
                break;
            case 97:
                editView.setInputType(97);
                break;
            case 113:
                editView.setInputType(113);
                break;
            case 129:
                editView.setInputType(129);
                break;
            case 145:
                editView.setInputType(145);
                break;
            case 161:
                editView.setInputType(161);
                break;
            case 177:
                editView.setInputType(177);
                break;
            case 193:
                editView.setInputType(193);
                break;
            case 209:
                editView.setInputType(209);
                break;
            case 225:
                editView.setInputType(225);
                break;
            case 16385:
                editView.setInputType(16385);
                break;
            case 32769:
                editView.setInputType(32769);
                break;
            case 65537:
                editView.setInputType(65537);
                break;
            case 131073:
                editView.setInputType(131073);
                break;
            case 262145:
                editView.setInputType(262145);
                break;
            case 524289:
                editView.setInputType(524289);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the anchor, then waits 200 ms on a Handler bound to the calling thread's looper so the
     * anchor has a measured size and position before the popup is placed.
     */
    public void showErrorPopup(final View anchor, final String text) {
        anchor.setVisibility(VISIBLE);
        remeasureSelf();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only one error popup is kept; a showing one is dismissed before the new one
                // replaces it.
                if (errorPopup != null && errorPopup.isShowing()) {
                    errorPopup.dismiss();
                }
                View view = LayoutInflater.from(context).inflate(R.layout.view_edit_error_notice_dialog, null);
                errorPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                errorPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_toast_bg_font_dialog));
                TextView textView = (TextView) view.findViewById(R.id.error_text);
                textView.setText(text);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int height = view.getMeasuredHeight();
                int width = view.getMeasuredWidth();
                // 最小宽度175
                width = width > 175?width:175;

                int location[] = {0, 0};
                anchor.getLocationOnScreen(location);
                // Horizontal offset: with an anchor 40 px wide and a popup 120 px wide, xoff is
                // (int) 57.52 - 120 = -63.
                int xoff = (int) (anchor.getMeasuredWidth() * 1.438) - width;
                // When the popup is wider than the space up to the anchor's right edge and the
                // anchor starts more than 175 px from the left, the text width is capped at the
                // anchor's left plus half its width, then the popup is re-measured and xoff
                // recomputed.
                if (width > anchor.getLeft() + anchor.getMeasuredWidth() && anchor.getLeft() > 175) {
                    textView.setText(text);
                    textView.setWidth(anchor.getLeft() + (int) (anchor.getMeasuredWidth() * 0.5));
                    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = view.getMeasuredHeight();
                    width = view.getMeasuredWidth();
                    xoff = (int) (anchor.getMeasuredWidth() * 1.438) - width;
                }
                // height可能超过一行,textView有可能多行
                int yoff = (int) (-anchor.getMeasuredHeight() * 1.2) - height + (textView.getLineCount() - 1) * 10;
                // 上方空间不足时显示在输入框下方
                if (location[1] < height + Math.abs(yoff)) {
                    errorPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_toast_bg_font_dialog_b));
                    yoff = -yoff - height - anchor.getMeasuredHeight();
                }
                // A positive yoff means the popup sits below, which swaps the top and bottom text
                // margins.
                setErrorMargins(textView, yoff);
                errorPopup.setOutsideTouchable(true);
                errorPopup.setFocusable(false);
                errorPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                errorPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                view.setFocusableInTouchMode(true);
                view.setFocusable(true);
                view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Any key event reaching the popup's view dismisses it and is consumed.
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        errorPopup.dismiss();
                        return true;
                    }
                });
                // Not shown if the EditText regained focus during the delay, matching the icon
                // click that cleared focus first.
                if (!errorPopup.isShowing() && !getEditView().isFocused()) {
                    errorPopup.showAsDropDown(anchor, xoff, yoff);
                }
                // Re-applies layout after the popup work, as remeasureSelf does after the anchor
                // was made visible.
                remeasureSelf();
            }
        }, 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses the popup so it does not stay on screen after this view leaves its window.
        if (errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        }
    }

    private void setErrorMargins(TextView errorText, int off) {
        if (errorText == null) {
            return;
        }
        //  根据弹窗位置调整上下边距
        LinearLayout.LayoutParams paramTile = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Off above zero (popup below the anchor) uses the bottom-margin dimension on top and the
        // top-margin dimension at the bottom; otherwise the order is reversed. Side margins are
        // a_3size in both cases.
        if (off > 0) {
            paramTile.setMargins(getResources().getDimensionPixelSize(R.dimen.a_3size),
                    getResources().getDimensionPixelSize(R.dimen.paff_edittext_error_text_bottom_margin),
                    getResources().getDimensionPixelSize(R.dimen.a_3size),
                    getResources().getDimensionPixelSize(R.dimen.paff_edittext_error_text_top_margin));
        } else {
            paramTile.setMargins(getResources().getDimensionPixelSize(R.dimen.a_3size),
                    getResources().getDimensionPixelSize(R.dimen.paff_edittext_error_text_top_margin),
                    getResources().getDimensionPixelSize(R.dimen.a_3size),
                    getResources().getDimensionPixelSize(R.dimen.paff_edittext_error_text_bottom_margin));
        }
        errorText.setLayoutParams(paramTile);
    }

    /**
     * 设置短信验证码发送周期
     *
     * @param sendSmsPeriod 发送周期
     */
    public void setSendSmsPeriod(int sendSmsPeriod) {
        this.sendSmsPeriod = sendSmsPeriod;
    }

    public int getSendSmsPeriod() {
        return sendSmsPeriod;
    }

    /**
     * 复位短信验证码按钮的文案
     */
    public void resetSmsButton() {
        // Restores the button's text, color and size to their resource defaults.
        smsText.setText(R.string.edit_image_sms_code);
        smsText.setTextColor(getResources().getColor(R.color.get_verify_text_color));
        smsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.paff_edittext_get_verify_textsize));
        // The end listener fires only when a timer existed; countdownTime is reset to 0 in the
        // same branch.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownTime = 0;
            if (countdownEndListener != null) {
                countdownEndListener.onCountdownEnd();
            }
        }
        // The task is dropped without cancel(); cancelling the Timer above already stops its
        // scheduled tasks.
        if (countdownTask != null) {
            countdownTask = null;
        }
    }

    /**
     * 获取短信验证码倒计时时间
     */
    public int getCurrentCountdownTime() {
        return countdownTime;
    }

    /**
     * Empty hook; setKeyboardType's popup listener calls it with the helper's text in mode 0.
     */
    public void onEvent(Object event) {}

    /**
     * Empty hook called near the end of every refreshState, before the refresh listener.
     */
    public void onStateRefreshed() {}

    /**
     * Forwards inner EditText focus changes to the listener stored by setOnFocusChangeListener, if
     * any.
     */
    public void dispatchFocusChange(View view, boolean isFocus) {
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, isFocus);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    // 获取编辑框
    public EditText getEditView() {
        return editView;
    }

    // 获取左侧显示的图标
    public ImageView getImageLeft() {
        return imageLeft;
    }

    // 获取后置清理图标
    public ImageView getImageClear() {
        return imageClear;
    }

    // 获取后置密码可见图标
    public ImageView getImageEye() {
        return imageEye;
    }

    // 获取中置错误提示图标
    public ImageView getImageError() {
        return imageError;
    }

    // 获取验证码文字区域
    public TextView getVerifyTextView() {
        return verifyText;
    }

    // 获取请求图形验证码图片区域
    public ImageView getVerifyImage() {
        return verifyImage;
    }

    // 获取短信验证码文字区域
    public TextView getSmsTextView() {
        return smsText;
    }

    /**
     * 设置布局背景
     */
    public void setMainEditBackground(Drawable backgroundRes) {
        if (mainLayout != null) {
            mainLayout.setBackground(backgroundRes);
        }
    }

    // 设置输入框最小高度(dp)
    public void setMainEditMinHeight(int minHeight) {
        // The argument is in dp, converted through dpToPx before it reaches setMinimumHeight.
        mainLayout.setMinimumHeight(dpToPx(minHeight));
    }

    /***
     * 获取title中的文字
     *
     */
    public CharSequence getTitleText() {
        // Returns an empty string when the title view is missing.
        if (titleView != null) {
            return titleView.getText();
        }
        return "";
    }

    /***
     * 设置Title中的文字
     *
     * @param text 待显示的文本
     */
    public void setTitleText(CharSequence text) {
        // 每次设置时检测一下是否需要显示
        if (null != text && !TextUtils.isEmpty(text)) {
            // Visibility is decided before titleText is updated, so setTitleVisibility's emptiness
            // check sees the previous title; with no previous title and no hint, the call does
            // nothing.
            setTitleVisibility(View.VISIBLE);
        } else {
            setTitleVisibility(View.GONE);
        }

        // Null text leaves the title text and titleText unchanged; an empty non-null text clears
        // both.
        if (titleView != null && text != null) {
            titleView.setText(text);
            titleText = text.toString();
        }
    }


    public void setResendText(String resendText) {
        this.resendText = resendText;
    }

    /***
     * 获取EditText中的文字
     *
     * @return 被输入的内容
     */

    public CharSequence getEditTextWord() {
        // Mode 0 is the helper mode also used by validate and the keyboard popup listener.
        return getEditTextWordAt(0);
    }

    public CharSequence getEditTextWordAt(int mode) {
        return editTextHelper.getText(mode);
    }

    /***
     * 设置EditText中的文字
     *
     * @param text 待显示的文本
     */
    public void setEditTextWord(CharSequence text) {
        // Empty or null text sets "" and relies on the TextWatcher to refresh; non-empty text
        // refreshes explicitly as well.
        if (editView != null) {
            if (TextUtils.isEmpty(text)) {
                editView.setText("");
            } else {
                CharSequence textStr = text;

                // Grouping is applied only in decimal mode.
                if(editTextHelper.isDecimalMode() == true){
                    // In decimal mode, "1234567.891" is stored as "1,234,567.891" through
                    // formatAmount.
                    textStr = formatAmount(text.toString());
                }
                editView.setText(textStr);
                // 光标迁移至文字末尾
                if (!TextUtils.isEmpty(getEditTextWord())) {
                    // Moves the cursor to the end, using the helper's length of the new text.
                    editView.setSelection(editTextHelper.getLength());
                }
                refreshState();
            }
        }
    }

    /**
     * Splits at the first '.', formats only the integer part and appends the fraction with its dot
     * unchanged: "1234." gives "1,234."; ".5" formats an empty integer part, parseDouble fails,
     * the empty string is kept and ".5" is returned.
     */
    private String formatAmount(String text) {
        CharSequence newText = "";
        int i = text.indexOf('.');
        if (i != -1) {
            newText = text.substring(i, text.length());
            text = text.substring(0, i);
        }

        String result = formatNumber(text, "#,###");
        return result + newText;
    }


    /**
     * Formats with FLOOR rounding; text that parseDouble rejects, such as an already grouped
     * "1,234", is returned unchanged after the stack trace is printed.
     */
    private String formatNumber(String content, String formatPattern) {
        if (!content.endsWith(".")) {
            NumberFormat format = new DecimalFormat(formatPattern);
            format.setRoundingMode(RoundingMode.FLOOR);
            try {
                content = format.format(Double.parseDouble(content));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        return content;
    }

    // 是否JS正在编辑文本
    public void setIsSettingTextFromJS(boolean textFromJS) {
        // While true, the TextWatcher skips validation, refreshState and the hooks for every
        // change.
        settingTextFromJs = textFromJS;
    }

    /***
     * 设置EditText文字的类型
     *
     * @param input 待更新的类型
     */
    public void setEditInputType(int input) {
        editView.setInputType(input);
    }

    /***
     * 设置EditText文字的最大容纳量
     *
     */
    public void setEditMaxWordlength(int maxLength) {
        // Stored as well so a rebuilt helper can receive the same limit.
        maxWordLength = maxLength;
        editTextHelper.setMaxLength(maxWordLength);
    }

    /***
     * 获取EditText中的hint文字
     *
     */
    public CharSequence getHintText() {
        // Reads the view's hint, which is null while showTitleText has moved the hint into the
        // title.
        return editView.getHint();
    }

    /***
     * 设置EditText中的hint文字
     *
     * @param text 待显示的文本
     */
    public void setHintText(CharSequence text) {
        // A null hint clears the view's hint but keeps hintText, which lets updateTitleOnBlur
        // restore it later.
        editView.setHint(text);
        if (text != null) {
            hintText = text.toString();
        }
    }

    /***
     * 设置title的显示状态
     *
     * @param visibility 显示方式
     */
    public void setIsShowTitle(int visibility) {
        // showTitle gates both showTitleOnFocus and updateTitleOnBlur, so a non-VISIBLE value
        // turns off the title/hint swap.
        if (visibility == View.VISIBLE) {
            showTitle = true;
        } else {
            showTitle = false;
        }
        setTitleVisibility(visibility);
    }

    /***
     * 设置title的显示状态
     *
     * @param visibility 显示方式
     */
    public void setTitleVisibility(int visibility) {
        //不是始终显示title 并且title或hint不为空 则设置显示模式
        if (titleView != null && !fixTitleVisibility &&
                (!(TextUtils.isEmpty(titleText) && TextUtils.isEmpty(hintText)))) {
            titleView.setVisibility(visibility);
            remeasureSelf();
        }
    }

    /***
     * 初始化状态下是否显示外边框
     *
     * @param isshow 是否显示外边框
     */
    public void setIsShowEditBorder(Boolean isshow) {
        // Without a border refreshState always uses a transparent background, taking priority over
        // error and focus.
        showEditBorder = isshow;
        refreshState();
        postInvalidate();
    }

    /**
     * 键盘类型
     *
     */
    public void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;

        // The keyboard type is passed to the helper as it stands. The max length and done
        // flag are then pushed again to the current helper.
        editTextHelper.setKeyboardType(keyboardType);

        // Forwards the helper's popup result as the helper's mode-0 text through onEvent; onAction
        // does nothing.
        editTextHelper.setPopupListener(new PopupListener() {
            @Override
            public void onResult(Object values) {
                onEvent(editTextHelper.getText(0));
            }

            @Override
            public void onAction() {
            }
        });

        setEditMaxWordlength(maxWordLength);
        setDoneButtonEnable(doneButtonEnable);
    }

    /***
     * 键盘输入类型
     *
     */
    public void setKeyboardInputType(int keyboardInputType) {
        // Type 1 is a decimal, non-masked, no-leading-zero setup that shows plain text, hides the
        // eye and the title area, and replaces the default 500 length with 11; type 2 allows
        // leading zeros, is not decimal and keeps the title swap on. Other values change nothing.
        switch (keyboardInputType) {
            case 0:
                break;
            case 1:
                passwordVisible = true;
                setImageEyeVisibility(GONE);
                setTitleTextVisibility(View.GONE);
                showHintToTitleWhenFocus = false;
                showTitle = false;
                if (maxWordLength == 500) {
                    setEditMaxWordlength(11);

                }

                // The rebuild happens before the helper flags below are set, so the flags land on
                // the new helper; setKeyboardType then re-registers the popup listener, length and
                // done flag on it.
                if (isBasicEditor()) {
                    rebuildEditText(false);
                    setKeyboardType(keyboardType);
                }
                // Both the main row and the EditText are stretched to the parent height once the
                // title holder is hidden.
                mainLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                editView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                this.findViewById(R.id.title_holder).setVisibility(GONE);

                editTextHelper.setAllowLeadingZero(false);
                editTextHelper.setDecimalMode(true);
                editTextHelper.setMaskEnabled(false);
                break;
            case 2:
                passwordVisible = true;
                setImageEyeVisibility(GONE);
                setShowHintToTitleWhenFocus(true);
                // Rebuilds only when isBasicEditor reports the current helper is not a
                // PlainEditTextHelper.
                if (isBasicEditor()) {
                    rebuildEditText(false);
                    setKeyboardType(keyboardType);
                }
                editTextHelper.setAllowLeadingZero(true);
                editTextHelper.setDecimalMode(false);
                editTextHelper.setMaskEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the flag to setMaskEnabled on the helper.
     */
    public void setIsNeedEncrypt(boolean needEncrypt) {
        // Does nothing while no helper exists.
        if (null != editTextHelper) {
            editTextHelper.setMaskEnabled(needEncrypt);
        }
    }

    /**
     * 设置键盘状态（done）是否可用
     *
     * @param doneButtonEnable 是否可用
     */
    public void setDoneButtonEnable(boolean doneButtonEnable) {
        // Stored before the null check, so setKeyboardType can apply it to a later helper.
        this.doneButtonEnable = doneButtonEnable;
        if (null != editTextHelper) {
            editTextHelper.setOkEnabled(doneButtonEnable);
        }
    }

    /**
     * Indexes 0 to 8 pick from the nine dimensions in the order listed; any other index keeps the
     * previous size, which is still reapplied.
     */
    public void setTextFontType(int fontType) {
        int[] textSizes = new int[]{
                getResources().getDimensionPixelSize(R.dimen.D1_ts),
                getResources().getDimensionPixelSize(R.dimen.D2_ts),
                getResources().getDimensionPixelSize(R.dimen.D3_ts),
                getResources().getDimensionPixelSize(R.dimen.H1_ts),
                getResources().getDimensionPixelSize(R.dimen.H2_ts),
                getResources().getDimensionPixelSize(R.dimen.H3_ts),
                getResources().getDimensionPixelSize(R.dimen.T1_ts),
                getResources().getDimensionPixelSize(R.dimen.T2_ts),
                getResources().getDimensionPixelSize(R.dimen.T3_ts)
        };
        if (fontType >= 0 && fontType < textSizes.length) {
            editTextSize = textSizes[fontType];
        }
        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
    }

    /**
     * Replaces the helper with one built for the given mode, removes the old EditText from the
     * main row and reapplies the stored size, length, color, single-line flag and hint; the old
     * view's text is not moved to the new one here.
     */
    private void rebuildEditText(boolean usePasswordEditText) {
        editTextHelper = EditTextFactory.getInstance().createEditText(context, usePasswordEditText);
        int index = mainLayout.indexOfChild(editView);
        if (index != -1) {
            mainLayout.removeViewAt(index);
        }
        editView = editTextHelper.getEditText();

        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
        setEditMaxWordlength(maxWordLength);
        setEditTextColor(editTextColor);
        setSingleLine(singleLine);
        setHintText(hintText);

        // Adds the new EditText at index 1 and re-attaches all listeners, including a new
        // TextWatcher, before refreshing.
        layoutEditView();
        bindListeners();
        refreshState();
        postInvalidate();
    }

    public void setTitleTextVisibility(int visibility) {
        // The visibility call can be blocked by fixTitleVisibility, but the flag below is set
        // regardless.
        setTitleVisibility(visibility);
        // 这里不会受到fixTitle的变量影响
        if ((!(TextUtils.isEmpty(titleText) && TextUtils.isEmpty(hintText))) &&
                (visibility == View.VISIBLE)) {
            // The hint moves to the title on focus only when the title is made VISIBLE and title
            // or hint text exists.
            showHintToTitleWhenFocus = true;
        } else {
            showHintToTitleWhenFocus = false;
        }
    }

    public int getTitleTextVisibility() {
        // Unlike the other getters, there is no -1 fallback when the view is missing.
        return titleView.getVisibility();
    }

    // 设置左侧图标的显示状态
    public void setLeftImageVisibility(int visibility) {
        if (imageLeft != null) {
            imageLeft.setVisibility(visibility);
        }
    }

    // 获取左侧图标状态
    public int getLeftImageVisibility() {
        if (imageLeft != null) {
            return imageLeft.getVisibility();
        }
        // -1 means the icon view was not found in the layout.
        return -1;
    }

    /***
     * 设置短信验证码的显示状态
     *
     * @param visibility 显示方式
     */
    public void setSmsVerifyVisibility(int visibility) {
        if (smsText != null) {
            smsText.setVisibility(visibility);
        }

        // The bottom SMS layout is shown only for VISIBLE; GONE and INVISIBLE both hide it.
        if (visibility != GONE && visibility != INVISIBLE) {
            smsBottomLayout.setVisibility(VISIBLE);
        } else {
            smsBottomLayout.setVisibility(GONE);
        }
    }

    // 获取短信验证码状态
    public int getSmsVerifyVisibility() {
        if (smsText != null) {
            return smsText.getVisibility();
        }
        return -1;
    }

    /***
     * 设置图形验证码的显示状态
     *
     * @param visibility 显示方式
     */
    public void setImageVerifyVisibility(int visibility) {
        if (codeSwitcher != null) {
            codeSwitcher.setVisibility(visibility);
        }
    }

    // 获取图形验证码状态
    public int getImageVerifyVisibility() {
        if (codeSwitcher != null) {
            return codeSwitcher.getVisibility();
        }
        return -1;
    }

    /***
     * 设置后置按钮的显示状态
     *
     * @param visibility 显示方式
     */
    public void setImageEyeVisibility(int visibility) {
        if (imageEye != null) {
            imageEye.setVisibility(visibility);
        }
    }

    // 获取后置密码可见图标按钮的状态
    public int getImageEyeVisibility() {
        if (imageEye != null) {
            return imageEye.getVisibility();
        }
        return -1;
    }

    /***
     * 设置提示按钮的显示状态
     *
     * @param visibility 显示方式
     */
    public void setImageErrorVisibility(int visibility) {
        if (imageError != null) {
            imageError.setVisibility(visibility);
        }
    }

    // 获取提示状态图标按钮的状态
    public int getImageErrorVisibility() {
        if (imageError != null) {
            return imageError.getVisibility();
        }
        return -1;
    }

    // 设置输入栏的字体大小
    public void setEditTextSize(float unit) {
        // TextView.setTextSize(float) takes scaled pixels; editTextSize is not updated, so a
        // rebuild or setTextFontType restores the stored size.
        editView.setTextSize(unit);
    }

    // 设置Title栏的字体大小
    public void setTitleTextSize(float unit) {
        if (titleView != null) {
            titleView.setTextSize(unit);
        }
    }

    // 设置输入栏的字体颜色
    public void setEditTextColor(int color) {
        // editTextColor is not updated, so the next refreshState restores the stored color.
        editView.setTextColor(color);

    }

    // 设置Title栏的字体颜色
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);

    }

    public void setHintTextColor(int color) {
        editView.setHintTextColor(color);
    }

    public int getTextLength() {
        return editView.length();
    }


    public Boolean getIsShowHintToTitleWhenFocus() {
        return showHintToTitleWhenFocus;
    }

    /**
     * Returns its argument; takes effect on the next focus or blur.
     */
    public Boolean setShowHintToTitleWhenFocus(Boolean isshow) {
        showHintToTitleWhenFocus = isshow;
        return isshow;
    }

    public Boolean getIsFixTitleVisibility() {
        return fixTitleVisibility;
    }

    public Boolean setFixTitleVisibility(Boolean isfix) {
        // The title is shown before the flag is set, because once fixTitleVisibility is true
        // setTitleVisibility ignores every call.
        if (isfix) {
            setTitleVisibility(VISIBLE);
        }
        fixTitleVisibility = isfix;
        return isfix;
    }

    /***
     * 设置匹配表
     *
     * @param text 匹配规则
     */
    public void setMatchRules(Map<String, Map<String, String>> text) {
        editTextHelper.setMatchRules(text);
    }

    /**
     * Validators run in list order on the helper's mode-0 text; the first one that fails sets its
     * text as the error, reports it to the callback and stops the loop. A null list or one where
     * all pass clears the error and returns true; errorState is not changed.
     */
    public boolean validate() {
        String currentText = editTextHelper.getText(0).toString();
        boolean isEmpty = currentText.length() == 0;
        boolean isValidate = true;
        if (validators != null) {
            for (InputValidator validator : validators) {
                if (!isValidate || !validator.validate(currentText, isEmpty)) {
                    setErrorText(validator.getText());
                    if (validateCallback != null) {
                        validateCallback.onText(validator.getText());
                    }
                    isValidate = false;
                    break;
                }
            }
        }
        if (isValidate) {
            setErrorText(null);
        }

        refreshState();
        postInvalidate();
        return isValidate;
    }

    @Nullable
    public List<InputValidator> getValidators() {
        return validators;
    }

    public void setValidators(List<InputValidator> validators) {
        this.validators = validators;
    }


    public void setAutoValidate(boolean autoValidate) {
        this.autoValidate = autoValidate;
        // Runs validation at once, so a newly enabled flag reflects the current text immediately.
        if (autoValidate) {
            validate();
        }
    }

    /***
     * 设置校验回调监听器
     * @param validateCallback
     */
    public void setValidateCallback(TextCallback validateCallback) {
        this.validateCallback = validateCallback;
    }

    // 设置是否显示分割线
    public void setDivLineVisibility(int isdivlineShow) {
        if (divLine != null) {
            divLine.setVisibility(isdivlineShow);
        }
    }

    // 获取分割线是否显示
    public int getDivLineVisibility() {
        return divLine.getVisibility();
    }

    /**
     * 设置title的背景颜色
     *
     * @param color
     */
    public void setTitleBackground(int color) {
        titleView.setBackgroundColor(color);
    }

    // 设置分割线颜色
    public void setDivLineColor(int diviLineColor) {
        if (divLine != null) {
            divLine.setBackgroundColor(diviLineColor);
        }
    }

    // 设置单行输入
    public void setSingleLine(boolean isSingleLine) {
        editView.setSingleLine(isSingleLine);
    }

    public void setErrorText(CharSequence errorText) {
        // An empty string is treated like null for the icon, which is hidden in both cases.
        this.errorText = errorText == null ? null : errorText.toString();
        if (this.errorText != null && !TextUtils.isEmpty(this.errorText)) {
            // refreshState hides the error icon while the EditText has focus, so the icon shows
            // only once focus leaves.
            setImageErrorVisibility(VISIBLE);
        } else {
            setImageErrorVisibility(GONE);
        }
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorState(Boolean errorState) {
        this.errorState = errorState;
    }

    public Boolean getErrorState() {
        return errorState;
    }

    public void setEditBackground(BackgroundType type) {
        // Sets the drawable directly; the next refreshState replaces it by its own priority rules.
        switch (type) {
            case NORMAL:
                mainLayout.setBackground(getResources().getDrawable(R.drawable.paff_edit_background_normal));
                break;
            case FOCUS:
                mainLayout.setBackground(getResources().getDrawable(R.drawable.paff_edit_background_focus));
                break;
            case UN_ENABLE:
                mainLayout.setBackground(getResources().getDrawable(R.drawable.paff_edit_background_un_enable));
                break;
            case ERROR:
                mainLayout.setBackground(getResources().getDrawable(R.drawable.paff_edit_background_error));
                break;
            default:
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also makes refreshState use the disabled text color and, unless the border is
        // off or errorState is set, the un_enable background.
        super.setEnabled(enabled);
        editView.setEnabled(enabled);
        if (titleView != null) {
            titleView.setEnabled(enabled);
        }
        refreshState();

    }

    /**
     * 设置是否显示清理图标
     *
     */
    public void setIsClearImageShow(Boolean clearImageShow) {
        // Only read in refreshState; the icon still needs non-empty text and focus to appear.
        this.clearImageShow = clearImageShow;
    }

    public Boolean getIsClearImageShow() {
        return clearImageShow;
    }

    /**
     * 设置是否显示密码可见图标
     *
     */
    public void setIsEyeImageShow(Boolean eyeImageShow) {
        // Read only by setEditType, so changing it after construction does not show or hide the
        // eye icon.
        this.eyeImageShow = eyeImageShow;
    }

    public Boolean getIsEyeImageShow() {
        return eyeImageShow;
    }

    /**
     * Rounds the converted value: 48 dp at density 2.0 gives 96 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Background priority is no border, then errorState, then focus with canAcceptInput, then
     * disabled, then normal. The clear icon shows only with non-empty text, clearImageShow and
     * focus; the error icon is hidden whenever the EditText has focus.
     */
    private void refreshState() {
        if (editView.isEnabled()) {
            setEditTextColor(editTextColor);
        } else {
            setEditTextColor(getResources().getColor(R.color.edit_bound_enable_false_color));
        }
        if (!showEditBorder) {
            mainLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
        } else if (errorState) {
            mainLayout.setBackground(getResources().getDrawable(R.drawable.paff_edit_background_error));
        } else if (editView.hasFocus() && canAcceptInput) {
            mainLayout.setBackground(getResources().getDrawable(R.drawable.paff_edit_background_focus));
        } else if (!editView.isEnabled()) {
            mainLayout.setBackground(getResources().getDrawable(R.drawable.paff_edit_background_un_enable));
        } else {
            mainLayout.setBackground(getResources().getDrawable(R.drawable.paff_edit_background_normal));
        }

        // Reapplied on every refresh, so the masking of a rebuilt EditText follows passwordVisible
        // again.
        if (passwordVisible) {
            imageEye.setBackground(getResources().getDrawable(R.drawable.common_inputbox_ic_eye_nor));
            editView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            imageEye.setBackground(getResources().getDrawable(R.drawable.common_inputbox_ic_eye_disable));
            editView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if (editView.hasFocus()) {
            showTitleOnFocus();
            //错误图标在聚焦时不显示
            setImageErrorVisibility(GONE);
        } else {
            updateTitleOnBlur();
        }

        //   没有内容或未聚焦时不显示清理图标
        if (getEditTextWord().toString().isEmpty()) {
            imageClear.setVisibility(GONE);
        } else if (clearImageShow && editView.hasFocus()) {
            imageClear.setVisibility(VISIBLE);
        } else {
            imageClear.setVisibility(GONE);
        }
        // The subclass hook runs before the external listener, and both before the re-measure.
        onStateRefreshed();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        remeasureSelf();
    }

    private void remeasureSelf() {
        // Does nothing before the first measure; afterwards it re-measures at the same size and
        // lays out at the same bounds, so visibility changes of children show without waiting for
        // the parent.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    }

    private void showTitleOnFocus() {
        // 这个是hint展示区域
        if (showHintToTitleWhenFocus && showTitle) {
            showTitleText();
        }
    }

    /**
     * The title prefers titleText, else hintText; the view's hint is then cleared while hintText
     * keeps its value for later restore.
     */
    private void showTitleText() {
        if (!TextUtils.isEmpty(titleText)) {
            setTitleText(titleText);
        } else if (!TextUtils.isEmpty(hintText)) {
            setTitleText(hintText);
        }

        if (getTitleText() != null && !getTitleText().toString().isEmpty()) {
            setTitleVisibility(VISIBLE);
        }
        setHintText(null);
    }

    private void updateTitleOnBlur() {
        // 这个是通用的title展示区域
        if (TextUtils.isEmpty(editView.getText()) && showHintToTitleWhenFocus && showTitle) {
            // 输入内容为空时恢复hint并隐藏title
            setHintText(hintText);
            setTitleVisibility(GONE);
        } else if (!TextUtils.isEmpty(editView.getText()) && showTitle) {
            showTitleText();
        }
    }


    /**
     * Called by resetSmsButton when it cancels a running countdown timer.
     */
    public interface CountdownEndListener {
        void onCountdownEnd();
    }


    public interface RefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Drawables selectable through setEditBackground.
     */
    public enum BackgroundType {
        NORMAL,
        FOCUS,
        UN_ENABLE,
        ERROR,
    }
    public void hideSoftInput() {
        //通过setShowSoftInputOnFocus方法来控制, 输入法的显示与关闭
        EditText mEditText = getEditView();
        // Chooses the TextView method by SDK level; below ICE_CREAM_SANDWICH the input type is set
        // to TYPE_NULL instead.
        String methodName =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "setShowSoftInputOnFocus"
                        : Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "setSoftInputShownOnFocus" : null;
        if (methodName == null) {
            mEditText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<TextView> cls = TextView.class;
            Method setShowSoftInputOnFocus;
            try {
                // Looked up by name through reflection; any failure, such as a missing method,
                // falls back to TYPE_NULL.
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mEditText, false);
            } catch (Exception e) {
                mEditText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            }
        }
    }
    /**
     *   判断是否为基础控件类型
     */
    public boolean isBasicEditor() {
        // True for any helper that is not a PlainEditTextHelper, including a null helper.
        return !(editTextHelper instanceof PlainEditTextHelper);
    }
    public EditTextHelper getPAFFBaseCustomEditText() {
        // Returns the current helper, which changes after rebuildEditText.
        return editTextHelper;
    }

    public void setEncryptable(EditTextOptions optionCallback) {
        if (editTextHelper != null) {
            // Does nothing while no helper exists.
            editTextHelper.setKeyboardOptions(optionCallback);
        }
    }

    /**
     * Passes the flag to setRandomizeEnabled on the helper.
     */
    public void setNeedRandomize(boolean needRandomize) {
        // Passes the flag to the current helper; a later rebuild does not reapply it.
        editTextHelper.setRandomizeEnabled(needRandomize);
    }
}
