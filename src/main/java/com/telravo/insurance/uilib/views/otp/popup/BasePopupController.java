/*
 * Wraps a view built by a subclass in a full-screen PopupWindow that opens at the bottom of the
 * activity's content view, and forwards text, button, loading and countdown calls to that layout.
 * The constructor calls createView, so a subclass must assign layout there before any other method
 * is used. With animateDismiss true, show() dims the activity window to half alpha, while
 * postShow() opens the popup undimmed, non-focusable and wrap-height. Every dismissal restores
 * full alpha before the caller's listener runs. Only cancelAndDismiss cancels a postShow that is
 * still queued.
 */
package com.telravo.insurance.uilib.views.otp.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.otp.layout.BasePopupLayout;
import com.telravo.insurance.uilib.views.otp.listeners.PopupView;
import com.telravo.insurance.uilib.views.otp.listeners.ResultCallback;
import com.ixreza.agent.android.instrumentation.Instrumented;

import java.lang.reflect.Method;

@Instrumented
public abstract class BasePopupController<T extends BasePopupLayout> implements
        View.OnClickListener, PopupView, ResultCallback {

    protected Activity activity;
    private PopupWindow popupWindow;

    /**
     * Set by the subclass's createView during this constructor; every delegating method below
     * dereferences it without a null check.
     */
    protected T layout;

    private final InputMethodManager inputMethodManager;
    private Runnable showRunnable;
    private PopupWindow.OnDismissListener dismissListener;

    protected int errorColor = 0;
    /**
     * When true, show() only dims the activity; when false, show() switches to the same undimmed,
     * non-focusable, wrap-height setup that postShow() uses.
     */
    private boolean animateDismiss = true;

    public BasePopupController(Activity activity) {
        super();
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // createView runs inside the superclass constructor, before any subclass field initializer
        // or constructor body, so an implementation can rely only on its parameter and must assign
        // layout itself.
        View contentView = createView(activity);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(contentView);
        popupWindow.setAnimationStyle(R.style.keyboard_anim);
        popupWindow.setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Back is forwarded only on ACTION_DOWN, so one press reaches onKeyPressed once.
        // getCharacters() is null for ordinary key events, so keyLabel arrives null. Returning
        // false leaves the event to default handling.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            onKeyPressed(KeyEvent.KEYCODE_BACK, event.getCharacters());
                        }
                        break;
                }
                return false;
            }
        });
        // Restoring alpha here, not in hide(), covers every dismissal path, including back
        // presses.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                setWindowAlpha(1f);
                if (null != dismissListener) {
                    dismissListener.onDismiss();
                }
            }
        });
        errorColor = activity.getResources().getColor(
                R.color.subtitle_error_text_color);
    }


    protected abstract View createView(Activity activity);

    @Override
    public void showText(String message) {
        layout.setMessage(message);
    }

    @Override
    public void showTitle(String text) {
        layout.setTitle(text);
    }

    @Override
    public void showMessage(CharSequence string) {
        layout.setMessage(string);
    }

    /**
     * A null message is ignored and the current one is kept. Otherwise one span from 0 to the
     * length recolors the whole text: an 11-character message gets a span over 0..11. The result
     * goes through showMessage, so subclass overrides still apply.
     */
    public void setColoredMessage(CharSequence string) {
        if (string != null) {
            SpannableStringBuilder style = new SpannableStringBuilder(string);
            int color = activity.getResources().getColor(
                    R.color.alert_message_text_color);
            ForegroundColorSpan fcs = new ForegroundColorSpan(color);
            style.setSpan(fcs, 0, string.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            showMessage(style);
        }
    }

    public void setOkEnabled(boolean enabled) {
        layout.setOkEnable(enabled);
    }

    public boolean isKeyPanelShown() {
        return layout.isKeyPanelShown();
    }

    public void setMessageEnabled(boolean enabled) {
        layout.setMessageEnable(enabled);
    }

    public void setRandomizeEnabled(boolean enabled) {
        layout.setNeedRandomize(enabled);
    }


    /**
     * The confirm button is hidden while the key panel is shown and visible otherwise. OK is
     * enabled only if the input is already complete, so changing the panel type never leaves OK
     * enabled on partial input.
     */
    public void applyKeyPanelType(int type) {
        layout.setKeyPanelLayoutType(type);
        if (isKeyPanelShown()) {
            layout.setConfirmButtonVisibility(View.INVISIBLE);
        } else {
            layout.setConfirmButtonVisibility(View.VISIBLE);
        }
        layout.setOkEnable(layout.isInputComplete());
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void showProgress() {
        layout.showLoading();
    }

    public void hideProgress() {
        layout.hideLoading();
    }

    public void setLoadingText(String text) {
        layout.setLoadingText(text);
    }

    public void resetState() {
        layout.stopCountdown();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void show() {
        // Posting defers the show to the UI queue. The checks are repeated inside the runnable
        // because the popup may have opened, or the activity started finishing, in the meantime.
        final View anchor = activity.findViewById(android.R.id.content);
        anchor.post(new Runnable() {

            @Override
            public void run() {
                if (!popupWindow.isShowing() && anchor != null
                        && !activity.isFinishing()) {
                    applyBackgroundAlpha();

                    inputMethodManager.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
                    popupWindow
                            .showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    /**
     * With animateDismiss set, the window is only dimmed to half alpha. Without it, alpha stays at
     * 1, outside touches are turned off, the popup loses focus and wraps its content, and the
     * layout's background view is hidden.
     */
    private void applyBackgroundAlpha() {
        if (!animateDismiss) {
            setWindowAlpha(1f);
            setOutsideTouch(false);
            popupWindow.setFocusable(false);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            View backgroundLayout = layout.getBackgroundLayout();
            if (null != backgroundLayout) {
                backgroundLayout.setVisibility(View.GONE);
            }
        } else {
            setWindowAlpha(0.5f);
        }
    }

    /**
     * Unlike show(), this never dims and also sets the activity's soft input state to hidden. The
     * instance is cached so cancelAndDismiss can remove exactly the runnable that was posted.
     */
    private Runnable createShowRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                View anchor = activity.findViewById(android.R.id.content);
                if (!popupWindow.isShowing() && anchor != null
                        && !activity.isFinishing()) {
                    setWindowAlpha(1f);
                    setOutsideTouch(false);
                    popupWindow.setFocusable(false);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    inputMethodManager.hideSoftInputFromWindow(
                            anchor.getWindowToken(), 0);
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    popupWindow.showAtLocation(anchor,
                            Gravity.BOTTOM, 0, 0);
                }
            }

        };
    }

    /**
     * Posting more than once is harmless because the runnable returns if the popup is already
     * showing. If the content view is missing, nothing is posted.
     */
    public void postShow() {
        View anchor = activity.findViewById(android.R.id.content);
        if (showRunnable == null) {
            showRunnable = createShowRunnable();
        }
        if (anchor != null) {
            anchor.post(showRunnable);
        }
    }

    /**
     * Removing the queued show before dismissing stops a pending postShow from reopening the popup
     * right after it closes. Nothing happens once the activity is finishing.
     */
    public void cancelAndDismiss() {
        if (popupWindow != null && activity != null
                && !activity.isFinishing()) {
            View anchor = activity.findViewById(android.R.id.content);
            if (anchor != null && showRunnable != null) {
                anchor.removeCallbacks(showRunnable);
            }
            popupWindow.dismiss();
            resetState();
        }
    }

    /**
     * Unlike cancelAndDismiss, this leaves a queued postShow runnable in place, so it can still
     * open the popup afterwards.
     */
    @Override
    public void hide() {
        if (popupWindow != null && activity != null
                && !activity.isFinishing()) {
            popupWindow.dismiss();
            resetState();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * 1 leaves the activity fully opaque and 0.5 dims it behind the popup. The attributes must be
     * written back to the window for the change to apply.
     */
    public void setWindowAlpha(float alpha) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = alpha;
                window.setAttributes(params);
                applyDimFlag(window, alpha);
            }
        }
    }

    /**
     * For the listed device models, FLAG_DIM_BEHIND is toggled along with alpha: cleared for
     * exactly 1f and added for any other value. On other models only the alpha attribute changes.
     */
    private void applyDimFlag(Window window, float alpha) {
        if (window != null) {
            if ("Coolpad A8-930".equalsIgnoreCase(Build.MODEL)
                    || "".equalsIgnoreCase(Build.MODEL)
                    || "".equalsIgnoreCase(Build.MODEL)) {

                if (alpha == 1f) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
        }
    }

    /**
     * setTouchModal is not public on PopupWindow, so it is reached by reflection. If lookup or
     * invocation fails, the stack trace is printed and the popup keeps its previous modality.
     */
    private void setPopupTouchModal(PopupWindow popup, boolean touchModal) {
        if (null == popup) {
            return;
        }
        Method method;
        try {
            method = PopupWindow.class.getDeclaredMethod("setTouchModal",
                    new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(popup, new Object[]{Boolean.valueOf(touchModal)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Touch modality is only ever switched on here. Passing true allows outside touches but leaves
     * any earlier modal setting in place.
     */
    public void setOutsideTouch(boolean canTouch) {
        popupWindow.setOutsideTouchable(canTouch);
        getLayout().setOutsideTouchable(canTouch);
        if (!canTouch) {
            setPopupTouchModal(popupWindow, !canTouch);
        }
    }

    /**
     * Does nothing by default; the back-key listener above and subclass key panels route presses
     * here.
     */
    @Override
    public void onKeyPressed(int keyCode, String keyLabel) {
    }

    public BasePopupLayout getLayout() {
        return layout;
    }
}
