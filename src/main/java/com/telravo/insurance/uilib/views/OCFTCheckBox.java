/*
 * Composite control that lays out a fixed-size check box followed by a label in one horizontal
 * row. applyAttributes creates both children and makes a tap on the label toggle the box. It then
 * applies only the XML attributes actually present: button drawable, text, text colour and size,
 * link colour and initial checked state. Public setters forward to the inner views,
 * setLinkTextColor recolours the range between linkStart and linkEnd of the current label, and
 * setEnabled reaches both children.
 */
package com.telravo.insurance.uilib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravo.base.util.DensityUtil;
import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.base.CenterCheckBox;
import com.telravo.insurance.uilib.views.base.ClickPreventableTextView;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

public class OCFTCheckBox extends LinearLayout {

    public interface OnLinkTextClickListener {

    }


    private Context context;

    private CenterCheckBox checkBox;
    private TextView textView;

    private Drawable buttonDrawable;
    private String text;
    private int textColor;
    private int textSize;
    private int linkTextColor;

    private OnLinkTextClickListener linkClickListener;

    /**
     * Label character range for the link colour, start inclusive and end exclusive;
     * setLinkTextColor does nothing unless 0 ≤ linkStart < linkEnd.
     */
    private int linkStart;
    private int linkEnd;

    public OCFTCheckBox(Context context) {
        this(context, null);
        this.context = context;
    }

    public OCFTCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OCFTCheckBox);
        applyAttributes(typedArray);
        typedArray.recycle();
    }

    public OCFTCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates to the four-argument constructor, which needs API 21 (Lollipop).
        this(context, attrs, defStyleAttr, 0);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OCFTCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        // defStyleAttr and defStyleRes reach the superclass but are not passed when reading the
        // OCFTCheckBox attributes here.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OCFTCheckBox);
        applyAttributes(typedArray);
        typedArray.recycle();
    }

    /**
     * 创建checkbox和文字控件，并读取自定义属性
     */
    private void applyAttributes(TypedArray attributes) {

        // 设置水平方向排布
        setOrientation(HORIZONTAL);

        checkBox = new CenterCheckBox(getContext());
        checkBox.setText(null);
        // Default box image, set before the attribute loop so that ocft_button_drawable can
        // replace it.
        setButtonDrawable(getResources().getDrawable(R.drawable.select_btn_check_rect));
        Resources res = context.getResources();
        // 先添加checkbox，然后在添加TextView
        LayoutParams checkBoxLP = new LayoutParams(DensityUtil.dpToPx(context, 18.0F), DensityUtil.dpToPx(context, 18.0F));
        checkBoxLP.leftMargin = DensityUtil.dpToPx(context, 12.0F);
        checkBoxLP.rightMargin = DensityUtil.dpToPx(context, 6.0F);
        checkBoxLP.gravity = Gravity.CENTER;
        addView(checkBox, checkBoxLP);

        textView = new ClickPreventableTextView(getContext());

        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setGravity(Gravity.LEFT);
        LayoutParams textLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLP.gravity = Gravity.CENTER;
        textLP.setMargins(DensityUtil.dpToPx(context, 6.0F), 0, 0, 0);
        addView(textView, textLP);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes to CrashTrail first; toggling then fires the box's
                // OnCheckedChangeListener just as tapping the box itself would.
                CrashTrail.getInstance().onClickEventEnter(v, OCFTCheckBox.class);
                checkBox.toggle();
            }
        });

        // 默认字号取自dimen资源
        textSize = res.getDimensionPixelSize(R.dimen.ocft_checkbox_text_size);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // getIndexCount covers only attributes that have a value, so unset ones are skipped
        // entirely and keep what was set above.
        int count = attributes.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = attributes.getIndex(i);
            if (attr == R.styleable.OCFTCheckBox_ocft_button_drawable) {
                buttonDrawable = attributes.getDrawable(attr);
                if (buttonDrawable != null) {
                    setButtonDrawable(buttonDrawable);
                }
            } else if (attr == R.styleable.OCFTCheckBox_ocft_link_text_color) {
                linkTextColor = attributes.getColor(attr, Color.parseColor("#3399ff"));
            } else if (attr == R.styleable.OCFTCheckBox_ocft_text_color) {
                textColor = attributes.getColor(attr, Color.parseColor("#999999"));
                textView.setTextColor(textColor);
            } else if (attr == R.styleable.OCFTCheckBox_ocft_text_size) {
                textSize = attributes.getDimensionPixelSize(attr, 16);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else if (attr == R.styleable.OCFTCheckBox_ocft_text) {
                text = attributes.getString(attr);
                textView.setText(text);
            } else if (attr == R.styleable.OCFTCheckBox_ocft_is_check) {
                boolean checked = attributes.getBoolean(attr, false);
                checkBox.setChecked(checked);
            }
        }
    }

    /**
     * 设置链接文字颜色
     */
    public void setLinkTextColor(@ColorInt final int linkTextColor) {
        this.linkTextColor = linkTextColor;
        CharSequence charSequence = textView.getText();
        // Nothing is coloured when the label is empty or the range is negative or empty, though
        // the colour is still stored.
        if (TextUtils.isEmpty(charSequence) || linkStart < 0 || linkEnd < 0 || linkEnd <= linkStart) {
            return;
        }

        // The builder copies the label together with its existing spans, and the new span goes on
        // top; linkEnd must not exceed the text length, or setSpan throws.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(this.linkTextColor), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableStringBuilder);
    }


    public void setTextColor(@ColorInt final int textColor) {
        this.textColor = textColor;
        textView.setTextColor(this.textColor);
    }

    public void setTextSize(final int textSize) {
        this.textSize = textSize;
        // TextView.setTextSize(float) reads the value as scaled pixels (sp), while the XML
        // attribute and the dimen default are applied as raw pixels.
        textView.setTextSize(this.textSize);
    }


    /**
     * Replacing the text drops any link-colour span; call setLinkTextColor again afterwards.
     */
    public void setText(CharSequence text) {
        this.textView.setText(text);
    }

    public void setOnLinkTextClickListener(OnLinkTextClickListener listener) {
        this.linkClickListener = listener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * 设置checkbox的图片
     */
    public void setButtonDrawable(Drawable drawable) {
        this.buttonDrawable = drawable;
        this.checkBox.setCenterButtonDrawable(this.buttonDrawable);
    }

    /**
     * Passing the state on disables both the box and the label's toggle click together.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.checkBox.setEnabled(enabled);
        this.textView.setEnabled(enabled);
    }

    public void setChecked(boolean isChecked) {
        this.checkBox.setChecked(isChecked);
    }


}
