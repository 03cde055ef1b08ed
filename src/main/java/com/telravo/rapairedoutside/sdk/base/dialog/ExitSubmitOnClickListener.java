/*
 * Parcelable click callback with no state, so a click action can be put in a Bundle or Intent;
 * subclasses supply onClick. Nothing is written to the Parcel, so an instance rebuilt by CREATOR
 * is an anonymous subclass whose onClick does nothing.
 */
package com.telravo.rapairedoutside.sdk.base.dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对话框点击交互
 */
public abstract class ExitSubmitOnClickListener implements Parcelable{

    public abstract void onClick();

    public ExitSubmitOnClickListener() { }
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    protected ExitSubmitOnClickListener(Parcel in) { }

    public static final Creator<ExitSubmitOnClickListener> CREATOR = new Creator<ExitSubmitOnClickListener>() {
        @Override
        public ExitSubmitOnClickListener createFromParcel(Parcel source) {
            // The rebuilt object keeps none of the behaviour of the object that was written.
            return new ExitSubmitOnClickListener(source) {
                @Override
                public void onClick() {}
            };
        }

        @Override
        public ExitSubmitOnClickListener[] newArray(int size) {
            return new ExitSubmitOnClickListener[size];
        }
    };
}
