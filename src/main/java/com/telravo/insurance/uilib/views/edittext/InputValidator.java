/*
 * Abstract base for input checks: subclasses implement validate and may set the text that getText
 * returns.
 */
package com.telravo.insurance.uilib.views.edittext;

import android.support.annotation.NonNull;

public abstract class InputValidator {
    protected String text;

    public abstract boolean validate(@NonNull CharSequence inputText, boolean allowEmpty);

    @NonNull
    public String getText() {
        return text;
    }
}
