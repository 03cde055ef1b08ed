/*
 * An abstract source of string items, read as a count and an item by index, with a stored change
 * listener.
 */
package com.telravo.insurance.uilib.views;

public abstract class PickerDataSource {

    public interface OnDataChangedListener {

    }

    private OnDataChangedListener listener;

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    public abstract int getCount();

    public abstract String getItem(int index);
}
