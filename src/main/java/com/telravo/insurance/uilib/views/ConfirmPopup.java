package com.telravo.insurance.uilib.views;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * Base for popups with OK and Cancel buttons. confirmed records which button closed the popup.
 */
@Instrumented
public class ConfirmPopup implements View.OnClickListener {

    protected PopupWindow popupWindow;

    protected TextView cancelButton;

    protected TextView okButton;

    protected boolean confirmed;

    private PopupWindow.OnDismissListener dismissListener;

    /**
     * okButton must be assigned first. This replaces this class's handler, so OK no longer
     * dismisses through onClick.
     */
    public void setOnOkListener(View.OnClickListener l) {
        confirmed = true;
        okButton.setOnClickListener(l);
    }

    public void setOnCancelListener(View.OnClickListener l) {
        confirmed = false;
        cancelButton.setOnClickListener(l);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the monitoring agent before handling it.
        CrashTrail.getInstance().onClickEventEnter(v, ConfirmPopup.class);
        if (v == cancelButton) {
            // confirmed is set before dismiss so dismiss-time code can read it. Clicks while
            // hidden leave it unchanged.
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
