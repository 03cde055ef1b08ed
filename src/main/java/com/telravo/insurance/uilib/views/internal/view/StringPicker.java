package com.telravo.insurance.uilib.views.internal.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;

import com.telravo.insurance.uilib.views.PickerDataSource;

/**
 * One wheel of OCFTPicker: it shows the selected item of its PickerDataSource. Dragging up by the
 * view's height selects the next item and dragging down the previous one, within the data range.
 */
public class StringPicker extends StringPickerTextView {

    private PickerDataSource dataSource;

    private int selectedIndex;

    private float lastY;

    public StringPicker(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
    }

    public void setDataSource(PickerDataSource dataSource) {
        this.dataSource = dataSource;
        setSelectedIndex(0);
    }

    /**
     * The index is clamped to [0, count - 1]; with no items the wheel is empty.
     */
    public void setSelectedIndex(int index) {
        int count = dataSource == null ? 0 : dataSource.getCount();
        selectedIndex = Math.max(0, Math.min(index, count - 1));
        setText(count > 0 ? dataSource.getItem(selectedIndex) : "");
    }

    public String getSelectedItem() {
        return getText().toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (getHeight() > 0) {
            int steps = (int) ((lastY - event.getY()) / getHeight());
            if (steps != 0) {
                setSelectedIndex(selectedIndex + steps);
                lastY = event.getY();
            }
        }
        return true;
    }
}
