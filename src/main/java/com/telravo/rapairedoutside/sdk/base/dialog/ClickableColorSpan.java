/*
 * Clickable text span that draws its text in a fixed color, bold and without underline. On click
 * it sets the host TextView's highlight color, then calls a SpanClickListener.
 */
package com.telravo.rapairedoutside.sdk.base.dialog;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ClickableColorSpan extends ClickableSpan {
    SpanClickListener listener;
    int textColor;
    int highlightColor;

    public ClickableColorSpan(SpanClickListener listener, int textColor, int highlightColor) {
        this.listener = listener;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
    }

    @Override
    public void onClick(@NonNull View view) {
        // The highlight is set before the callback runs, and it applies to the whole TextView
        // because setHighlightColor is not per span.
        applyHighlight(view);
        listener.onSpanClick();
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super runs first so that the color, underline and bold settings below override its link
        // defaults.
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setUnderlineText(false);
        ds.setFakeBoldText(true);
    }

    private void applyHighlight(View view){
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(highlightColor);
        }
    }

    public interface SpanClickListener {
        void onSpanClick();
    }
}
