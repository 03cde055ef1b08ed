package com.telravo.insurance.uilib.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telravo.insurance.uilib.R;

public class ToastUtils {
    /**
     * Bound to the main looper so toasts requested from any thread are shown on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Show the view for the specified duration.
     * 显示到中间位置
     *
     * @param context
     * @param sequence The text to show. Can be formatted text.
     */
    public static void showToast(Context context, CharSequence sequence) {
        dispatchToast(context, sequence, true);
    }

    /**
     * Show the view for the specified duration.
     * 显示到默认位置
     * @param context
     * @param sequence The text to show.
     */
    public static void showBottomToast(Context context, CharSequence sequence) {
        dispatchToast(context, sequence, false);
    }

    /**
     * Show the view for the specified duration.
     *
     * @param context
     * @param sequence The text to show.
     * @param middle 是否显示到中间位置
     */
    private static void dispatchToast(Context context, CharSequence sequence, boolean middle) {
        // A null context shows nothing. Null text still shows a short empty toast, and any other
        // text is shown long.
        if (context == null) {
            return;
        }
        if (sequence == null) {
            postToast(context, "", Toast.LENGTH_SHORT, middle);
        } else {
            postToast(context, sequence, Toast.LENGTH_LONG, middle);
        }
    }

    public static void postToast(final Context context, final CharSequence sequence, final int duration, final boolean middle) {
        // On the main thread the toast shows at once. Otherwise it is posted, and the Runnable
        // holds the context until it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            displayToast(context, sequence, duration, middle);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    displayToast(context, sequence, duration, middle);
                }
            });
        }
    }

    private static void displayToast(Context context, CharSequence sequence, int duration, boolean middle) {
        if (mainHandler == null) {
            return;
        }
        // Inflating with the caller's context keeps its theme. The Toast itself takes the
        // application context.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View toastView = inflater.inflate(R.layout.ocft_toast_layout, null);
        TextView textView = (TextView) toastView.findViewById(R.id.tv_toast_text);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(toastView);
        textView.setText(sequence);
        toast.setDuration(duration);
        // When middle is false, the system's default toast position is kept.
        if(middle) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        toast.show();
    }

}
