/*
 * Horizontal row of two TextViews built in code: a grey title and an amount value, both sized from
 * the same dimen. The setters change either text later, and setAmountValue rounds a double to two
 * decimals, passes it through AmountFormatter and puts the amount label string in front. When
 * built with a null context the row gets no children and every setter does nothing.
 */
package com.telravo.insurance.uilib.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravo.base.util.AmountFormatter;
import com.telravo.insurance.uilib.R;

import java.math.BigDecimal;

/**
 * 金额标签，包含
 *    金额标题 xxx / TitleView
 *    金额文字  / AmountView
 * 的横向布局
 */

public class OCFTAmountText extends LinearLayout {

    /**
     * 金额标题文字
     */
    private TextView amountTitleView;

    /**
     * 金额文字
     */
    private TextView amountValueView;

    private Context context;


    public OCFTAmountText(Context context) {
        this(context, null);
    }

    public OCFTAmountText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OCFTAmountText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        initViews();


    }

    private void initViews() {

        setOrientation(HORIZONTAL);

        // Returning here leaves both TextViews null, which the setters' null checks depend on.
        if (context == null) {
            return;
        }

        Resources res = context.getResources();

        amountTitleView = new TextView(context);
        amountValueView = new TextView(context);

        LayoutParams titleViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleViewLP.leftMargin = res.getDimensionPixelSize(R.dimen.paff_keyboard_amount_left_margin);
        amountTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.paff_keyboard_amount_textsize));
        amountTitleView.setText(res.getString(R.string.amount_text_title));
        amountTitleView.setTextColor(res.getColor(R.color.common_text_minor));
        addView(amountTitleView, titleViewLP);

        LayoutParams amountViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        amountValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.paff_keyboard_amount_textsize));
        // Placeholder shown until an amount is set.
        amountValueView.setText(" ￥ 0.00");
        amountValueView.setTextColor(res.getColor(R.color.amount_value_text_color));
        addView(amountValueView, amountViewLP);

    }


    public void setAmountTitle(String title) {
        if (amountTitleView != null) {
            amountTitleView.setText(title);
        }
    }

    public void setAmountTitle(@StringRes int index) {
        if (amountTitleView != null) {
            // No context check is needed here: the title view is non-null only when initViews ran
            // with a context.
            Resources res = context.getResources();
            amountTitleView.setText(res.getString(index));
        }
    }


    public void setAmountString(String amountValue) {

        if (amountValueView != null && context != null) {

            amountValueView.setText(amountValue);
        }
    }

    public void setAmountValue(double amountValue) {

        if (amountValueView != null && context != null) {
            Resources res = context.getResources();
            // Going through String.valueOf builds the BigDecimal from the double's shortest
            // decimal text, so 2.675 rounds half-up to 2.68; new BigDecimal(2.675) would hold the
            // binary value just below it and give 2.67.
            String amount = String.valueOf(amountValue);
            BigDecimal decimalAmount = new BigDecimal(amount);
            amount = decimalAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            amount = AmountFormatter.format(amount);
            // The result has the shape " <label> <formatted amount>", matching the leading space
            // of the placeholder.
            String amountStr = String.format(" %s %s", res.getString(R.string.amount_text_label), amount);
            amountValueView.setText(amountStr);
        }
    }
}
