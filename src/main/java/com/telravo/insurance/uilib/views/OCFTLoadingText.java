/*
 * A horizontal row with a spinning icon followed by a text label, built in code rather than
 * inflated. The label comes from the ocft_loading_text attribute or from setLoadingText. Every
 * constructor chains to the three-argument one, which reads the attributes, builds both children
 * and starts the animation. The view therefore spins from creation until stopLoading is called.
 */
package com.telravo.insurance.uilib.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravo.base.util.DensityUtil;
import com.telravo.insurance.uilib.R;

public class OCFTLoadingText extends LinearLayout {

    private String loadingText;

    private Context context;

    private TextView loadingTextView;

    private ImageView loadingIcon;

    /**
     * Loaded once in initViews and reused by each startLoading call.
     */
    Animation loadingAnimation;

    public OCFTLoadingText(Context context) {
        this(context,null);
    }

    public OCFTLoadingText(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OCFTLoadingText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // attrs is null when the view is built in code. In that case the attribute read returns
        // null and the label starts empty.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OCFTLoadingText);
        // This must run before initViews, because initViews copies loadingText into the label.
        readAttributes(ta);
        initViews();
        // This relies on initViews having created loadingIcon and loaded loadingAnimation.
        startLoading();
    }

    private void readAttributes(TypedArray ta){
        loadingText = ta.getString(R.styleable.OCFTLoadingText_ocft_loading_text);
        // The TypedArray is recycled right after the single read and must not be touched again.
        ta.recycle();
    }

    private void initViews(){
        setOrientation(LinearLayout.HORIZONTAL);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        loadingIcon = new ImageView(context);
        // The drawable is set as the background, so it is stretched to the 24 dp square given
        // below.
        loadingIcon.setBackground(getResources().getDrawable(R.drawable.common_loading));
        Resources res = context.getResources();
        //图片大小24
        LayoutParams loadingIconLp = new LayoutParams(DensityUtil.dpToPx(context, 24),DensityUtil.dpToPx(context,24));
        //12资源
        loadingIconLp.rightMargin = DensityUtil.dpToPx(loadingIcon.getResources(),12);
        loadingIconLp.gravity = Gravity.CENTER;
        addView(loadingIcon,loadingIconLp);
        loadingTextView = new TextView(context);
        loadingTextView.setText(loadingText);
        loadingTextView.setTextColor(getResources().getColor(R.color.loading_text_color));
        // getDimensionPixelSize already returns pixels, so the size is applied in raw pixel units
        // rather than being scaled again.
        loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimensionPixelSize(R.dimen.paff_keyboard_loading_textsize));
        loadingTextView.setGravity(Gravity.LEFT);
        LayoutParams loadingTextViewLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingTextViewLp.gravity = Gravity.CENTER;
        addView(loadingTextView,loadingTextViewLp);
    }

    public void setLoadingText(String loadingText) {
        // If the label has not been created yet, the call is dropped and the text is not stored.
        if(null != loadingTextView){
            this.loadingText = loadingText;
            loadingTextView.setText(this.loadingText);
        }
    }

    public void setLoadingText(@StringRes int resId) {
        setLoadingText(this.getContext().getResources().getString(resId));
    }

    public void startLoading(){
        // Restarts the animation from its beginning. After stopLoading, calling this again resumes
        // spinning.
        loadingIcon.startAnimation(loadingAnimation);
    }

    public void stopLoading(){
        loadingIcon.clearAnimation();
    }
}
