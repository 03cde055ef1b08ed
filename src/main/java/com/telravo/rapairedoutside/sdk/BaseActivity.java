/*
 * Builds each sdk screen in code as a vertical LinearLayout: the title bar from getMenuLayoutId()
 * when it is non-zero, then the subclass layout from getContentLayoutId() filling the rest.
 * Subclasses must call super.onCreate before setTitleText or findViewById, because the views exist
 * only after it. The title and right-button setters act on views found in the bar, so they need a
 * bar layout holding those ids. Toasts and the loading dialog are handed to ToastUtil and
 * LoadingDialog.
 */
package com.telravo.rapairedoutside.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravo.rapairedoutside.sdk.base.LeakFixer;
import com.telravo.rapairedoutside.sdk.base.LoadingDialog;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;

/**
 * Base of the sdk screens: an optional title bar (getMenuLayoutId, 0 for none) above the content
 * (getContentLayoutId). The bar's back button goes back and its right buttons call onRightClick
 * and onRightSecondClick.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The title bar, null when getMenuLayoutId() is 0. */
    protected View toolbar;
    /**
     * These are set only when a title bar is inflated. The setters below use them without a null
     * check, so a subclass returning 0 from getMenuLayoutId must not call them.
     */
    private TextView titleView;
    private TextView rightView;
    private TextView rightView2;

    protected abstract int getContentLayoutId();

    /** Layout of the title bar, holding title_back, title_text, title_right and title_right2. */
    protected int getMenuLayoutId() {
        return R.layout.sdk_title_bar;
    }

    protected void onRightClick() {
    }

    protected void onRightSecondClick() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(this);
        // getMenuLayoutId() is called again on the next line, so an override should return the
        // same value every time.
        if (getMenuLayoutId() != 0) {
            // Inflated with root as parent but not attached, so the bar's own layout params apply;
            // addView then places it above the content.
            toolbar = inflater.inflate(getMenuLayoutId(), root, false);
            root.addView(toolbar);
            titleView = toolbar.findViewById(R.id.title_text);
            rightView = toolbar.findViewById(R.id.title_right);
            rightView2 = toolbar.findViewById(R.id.title_right2);
            toolbar.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // The lookups are not null-checked, so a custom bar layout must contain title_back,
            // title_right and title_right2, or onCreate throws a NullPointerException.
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick();
                }
            });
            rightView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightSecondClick();
                }
            });
        }
        // A height of 0 with weight 1 gives the content all the height left below the bar; with no
        // bar it takes the whole screen.
        root.addView(inflater.inflate(getContentLayoutId(), root, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, passing this activity to LeakFixer.
        LeakFixer.clearInputMethodReferences(this);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }

    public void setRightText2(String text) {
        rightView2.setText(text);
    }

    public void setRightVisible(boolean visible) {
        rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightVisible2(boolean visible) {
        rightView2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showToast(String message) {
        ToastUtil.show(this, message);
    }

    /**
     * Shows the dialog through the passed context, which need not be this activity.
     */
    public void showLoading(Context context, String message) {
        LoadingDialog.show(context, message, false);
    }

    /** May be called from any thread. */
    public void hideLoading() {
        // Posts the dismissal to the UI thread because dialogs must be touched there; when called
        // on the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * getActivityContext, getContext and getFragmentActivity all return this activity itself.
     */
    public Context getActivityContext() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public FragmentActivity getFragmentActivity() {
        return this;
    }
}
