/*
 * Shows toasts with a custom layout from any thread. show and showCentered pick the duration from
 * the text length. postToast displays the toast at once on the main thread, or otherwise posts the
 * work through a Handler bound to the main looper. showToastNow inflates the layout and shows the
 * toast.
 */
package com.telravo.rapairedoutside.sdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telravo.rapairedoutside.sdk.R;

public class ToastUtil {

    // 主线程Handler，用于从其他线程投递Toast
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showCentered(final Context context, final CharSequence text) {

        showByLength(context, text, true);
    }

    public static void show(final Context context, final CharSequence text) {
        showByLength(context, text, false);
    }

    /**
     * Texts shorter than 10 characters, for example 4 characters, get LENGTH_SHORT, and texts of
     * 10 or more get LENGTH_LONG. A null text shows an empty short toast, and a null context shows
     * nothing.
     */
    private static void showByLength(final Context context, final CharSequence text, boolean isHorizontalCenter) {
        if (context == null) {
            return;
        }
        if (text == null) {
            postToast(context, "", Toast.LENGTH_SHORT, isHorizontalCenter);
        } else if (text.length() < 10) {
            postToast(context, text, Toast.LENGTH_SHORT, isHorizontalCenter);
        } else {
            postToast(context, text, Toast.LENGTH_LONG, isHorizontalCenter);
        }
    }

    public static void postToast(final Context context, final CharSequence text, final int duration, final boolean isHorizontalCenter) {
        // Off the main thread, the work is posted so that the view and the toast are created on
        // the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastNow(context, text, duration, isHorizontalCenter);
        } else {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    showToastNow(context, text, duration, isHorizontalCenter);
                }
            });
        }
    }


    private static void showToastNow(final Context context, final CharSequence text,
                                     final int duration, final boolean isHorizontalCenter) {

        if (mainHandler == null) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.ocft_toast_layout, null);
        TextView infoTextView = (TextView) view.findViewById(R.id.tv_toast_text);

        // The application context backs the toast, while the caller's context is used only to
        // inflate the view.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        infoTextView.setText(text);
        toast.setDuration(duration);

        // Without the flag, the toast keeps its default gravity.
        if (isHorizontalCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        toast.show();
    }

}
