/*
 * Parcelable click callback for dialogs, built the same way as ExitSubmitOnClickListener.
 * Subclasses implement onClick, and writeToParcel stores nothing. createFromParcel returns an
 * anonymous subclass with an empty onClick, so a callback restored from a Parcel does nothing.
 */
package com.telravo.rapairedoutside.sdk.base.dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对话框点击交互
 */
public abstract class SubmitOnClickListener implements Parcelable{

    public abstract void onClick();

    public SubmitOnClickListener() { }
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    protected SubmitOnClickListener(Parcel in) { }

    public static final Creator<SubmitOnClickListener> CREATOR = new Creator<SubmitOnClickListener>() {
        @Override
        public SubmitOnClickListener createFromParcel(Parcel source) {
            return new SubmitOnClickListener(source) {
                @Override
                public void onClick() {}
            };
        }

        @Override
        public SubmitOnClickListener[] newArray(int size) {
            // newArray only allocates the array; its elements stay null until the caller fills
            // them.
            return new SubmitOnClickListener[size];
        }
    };
}
