/*
 * Another ConfirmPopup subclass that likewise defines just a tag and a day, month or year-only
 * granularity enum.
 */
package com.telravo.insurance.uilib.views;

import android.view.View;

import com.ixreza.agent.android.instrumentation.Instrumented;

@Instrumented
public class OCFTSpecialRangedTimePicker extends ConfirmPopup implements View.OnClickListener {

    private static final String TAG = "OCFTSpecialRangedTimePicker";

    public enum timeSelectorType {
        YEAR_MON_DAY,
        YEAR_MON,
        YEAR_ONLY
    }
}
