/*
 * Text view that reads a minimum text size from the OCFTPicker styleable attributes when
 * constructed and exposes it through a getter and setter.
 */
package com.telravo.insurance.uilib.views.internal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.telravo.insurance.uilib.R;

public class StringPickerTextView extends AppCompatTextView {

    float miniTextSize;// 最小字体大小


    public StringPickerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringPickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OCFTPicker, defStyleAttr, 0);

        // Falls back to 32 pixels when the attribute is absent; a declared dimension is converted
        // to whole pixels.
        miniTextSize = ta.getDimensionPixelSize(R.styleable.OCFTPicker_miniTextSize,
                32);

        // The TypedArray must be recycled after reading so it is returned to the framework.
        ta.recycle();
    }

    public float getMiniTextSize() {
        return miniTextSize;
    }

    public void setMiniTextSize(float miniTextSize) {
        this.miniTextSize = miniTextSize;
    }
}
