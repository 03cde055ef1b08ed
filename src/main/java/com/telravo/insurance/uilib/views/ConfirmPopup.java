/*
 * A confirmation popup anchored at the bottom of the screen, with OK and Cancel buttons, that
 * records whether the user confirmed. By default, OK and Cancel clicks go to onClick, which sets
 * confirmed and dismisses the window. The window's dismiss callback forwards to an optional
 * listener, and that listener can call isConfirmed() to learn which button closed it. Because show
 * resets the flag, closing the popup any other way reads as not confirmed.
 */
package com.telravo.insurance.uilib.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telravo.insurance.uilib.R;
import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.ixreza.agent.android.instrumentation.Instrumented;

@Instrumented
public class ConfirmPopup implements View.OnClickListener {

    protected PopupWindow popupWindow;

    protected TextView cancelButton;

    protected TextView okButton;

    /**
     * Protected so subclasses can read or set it. It stays false from show until a click on OK
     * sets it.
     */
    protected boolean confirmed;

    private PopupWindow.OnDismissListener dismissListener;

    /**
     * Leaves popupWindow and both buttons null, so a subclass using this constructor must assign
     * them before calling show or either click setter.
     */
    public ConfirmPopup() {
    }

    /**
     * Builds the window from ocft_confirm_popup, with this class handling its OK and Cancel.
     */
    public ConfirmPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ocft_confirm_popup, null);
        okButton = (TextView) view.findViewById(R.id.base_popup_ok);
        cancelButton = (TextView) view.findViewById(R.id.base_popup_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The width matches the parent and the height wraps the content. The last argument makes
        // the window focusable, so it takes input focus from the screen below.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // This callback is installed once and reads the field when it fires, so
        // setOnDismissListener can be called at any time and replaces the previous listener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Shows the popup at the bottom of parent's window. Until OK closes it, confirmed is false.
     */
    public void show(View parent) {
        confirmed = false;
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * okButton must be assigned first. This replaces this class's handler, so OK no longer
     * dismisses through onClick; a click still records confirmed before l runs.
     */
    public void setOnOkListener(final View.OnClickListener l) {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = true;
                l.onClick(v);
            }
        });
    }

    /**
     * Like setOnOkListener, this replaces the default handler, so Cancel no longer dismisses the
     * window unless l does it. confirmed is cleared before l runs.
     */
    public void setOnCancelListener(final View.OnClickListener l) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = false;
                l.onClick(v);
            }
        });
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ConfirmPopup.class);
        if (v == cancelButton) {
            // A click while the window is hidden changes nothing, and confirmed keeps its value.
            if (popupWindow.isShowing()) {
                confirmed = false;
                popupWindow.dismiss();
            }
        }  else if (v == okButton) {
            if (popupWindow.isShowing()) {
                confirmed = true;
                popupWindow.dismiss();
            }
        }
    }

}
