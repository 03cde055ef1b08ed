package com.telravo.insurance.uilib.views.edittext;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.telravo.insurance.uilib.R;

/**
 * Process-wide singleton; the creator field is read on every createEditText call.
 */
public class EditTextFactory {
    private static EditTextFactory instance = new EditTextFactory();

    private EditTextCreator factory;

    public static EditTextFactory getInstance() {
        return instance;
    }

    public interface EditTextCreator {
        EditTextHelper create(Context context);
    }

    /**
     * A registered creator is used only when passwordMode is true. Otherwise, or with no creator, a
     * plain helper wraps a freshly inflated layout EditText.
     */
    public EditTextHelper createEditText(Context context, boolean passwordMode) {
        if (passwordMode && factory != null) {
            return factory.create(context);
        }
        EditText editText = (EditText) LayoutInflater.from(context).inflate(R.layout.view_control_edit_text, null);
        return new PlainEditTextHelper(context, editText);
    }
}
