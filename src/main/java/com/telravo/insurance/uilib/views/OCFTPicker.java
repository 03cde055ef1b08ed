/*
 * A LinearLayout that inflates ocft_picker and places the StringPicker views given to setPickers
 * inside its picker_container. Each picker gets equal weight and a fixed height. The listener is
 * only stored here.
 */
package com.telravo.insurance.uilib.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.internal.view.StringPicker;

import java.util.ArrayList;

public class OCFTPicker extends LinearLayout {

    public interface OnPickerSelectedListener {

    }

    private OnPickerSelectedListener listener;

    private ArrayList<StringPicker> pickers;

    private LinearLayout container;

    public OCFTPicker(Context context) {
        super(context);
        // The layout is inflated with no root, so the params added below decide its size inside
        // this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.ocft_picker, null);
        container = (LinearLayout) view.findViewById(R.id.picker_container);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        addView(view, params);
    }

    public void setOnPickerSelectedListener(OnPickerSelectedListener listener) {
        this.listener = listener;
    }

    public void setPickers(ArrayList<StringPicker> pickers) {
        this.pickers = pickers;
        // Clearing first makes each call replace the previous pickers, and it detaches them so the
        // same list can be passed again. A null list leaves the container empty.
        container.removeAllViews();
        if (null != this.pickers) {
            for (int i = 0; i < this.pickers.size(); i++) {
                // A weight of 1 shares spare space equally along the container's orientation. The
                // height comes from the A_8size dimension.
                container.addView(this.pickers.get(i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(R.dimen.A_8size), 1));

            }
        }
    }

    public ArrayList<StringPicker> getPickers() {
        return pickers;
    }

}
