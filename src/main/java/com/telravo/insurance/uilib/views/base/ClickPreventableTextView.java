/*
 * A TextView that can drop a single click, so that tapping a link span does not also click the
 * view. setOnClickListener keeps the caller's listener and makes the view itself the real
 * listener. onClick then either consumes the suppress flag or forwards the click. onTouchEvent
 * first hands each event to the movement method, so a span's handler can call preventNextClick
 * before the view's own click handling runs.
 */
package com.telravo.insurance.uilib.views.base;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.ixreza.agent.android.instrumentation.Instrumented;

@Instrumented
public class ClickPreventableTextView extends AppCompatTextView implements View.OnClickListener {

    private boolean inTouchEvent;

    private boolean suppressClick;

    private OnClickListener userClickListener;

    public ClickPreventableTextView(Context context) {
        super(context);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getMovementMethod() != null) {
            // The cast assumes the text is stored as a Spannable whenever a movement method is
            // set.
            getMovementMethod().onTouchEvent(this, (Spannable)getText(), event);
        }
        inTouchEvent = true;
        boolean res = super.onTouchEvent(event);
        inTouchEvent = false;
        return res;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        userClickListener = l;
        // Every click therefore passes through onClick. Passing null stores null, and clicks are
        // then ignored.
        super.setOnClickListener(this);
    }

    /**
     * Swallows the next click, e.g. from a link span's onClick so the tap on the link does not
     * also click the view.
     */
    public void preventNextClick() {
        suppressClick = true;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ClickPreventableTextView.class);
        if (suppressClick) {
            // The flag is cleared on the first click after it is set, so only one click is
            // swallowed. If no click follows, it stays set and swallows the next click whenever
            // that comes.
            suppressClick = false;
        } else if (userClickListener != null) {
            userClickListener.onClick(v);
        }
    }
}
