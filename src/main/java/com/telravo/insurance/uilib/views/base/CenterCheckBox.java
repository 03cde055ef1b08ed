/*
 * A checkbox that, once given a center drawable, paints it as an 18 dp square centered in the
 * view, updating it to the widget's current state on each draw.
 */
package com.telravo.insurance.uilib.views.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;

import com.telravo.base.util.DensityUtil;

/**
 * 可以定制图片位于文字中间的CheckBox
 */
public class CenterCheckBox extends AppCompatCheckBox {

    private Drawable centerDrawable;

    public CenterCheckBox(Context context) {super(context);}


    public void setCenterButtonDrawable(Drawable d) {
        centerDrawable = d;
        setButtonDrawable(d);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (centerDrawable != null) {
            // Copies the checked and pressed state so that a state-list drawable shows the
            // matching image.
            centerDrawable.setState(getDrawableState());
            int drawableHeight = DensityUtil.dpToPx(getContext(), 18);
            // For example, a 60 px tall view at density 2 gives an 18 dp drawable of 36 px, so top
            // = (60 - 36) / 2 = 12.
            int top = (getHeight() - drawableHeight) / 2;
            int drawableWidth = DensityUtil.dpToPx(getContext(), 18);
            int left = (getWidth() - drawableWidth) / 2;
            centerDrawable.setBounds(left, top, left + drawableWidth, top + drawableHeight);
            centerDrawable.draw(canvas);
        }
    }
}
