/*
 * Collects every dialog setting, listeners included, in one Bundle that becomes the
 * DialogFragment's arguments; the fragment reads them back in onCreateDialog and onStart.
 * Listeners are stored as Parcelables, so they must implement Parcelable. Because the fragment
 * rebuilds the dialog from its arguments, the builder should be fully set up before show.
 */
package com.telravo.rapairedoutside.sdk.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * Two-button confirm dialog, built by chained setters and shown as a DialogFragment: the positive
 * button calls the SubmitOnClickListener, the negative one the ExitSubmitOnClickListener, and both
 * then close it.
 */
public class MessageDialog {
    private final Bundle args = new Bundle();

    public static MessageDialog builder() {
        return new MessageDialog();
    }

    public MessageDialog setTitle(String title) {
        return setTitle(title, true);
    }

    /** The title shows only when showTitle is true. */
    public MessageDialog setTitle(String title, boolean showTitle) {
        // A null title makes AlertDialog show no title area, so setTitle(t, false) hides the title
        // even if one was set earlier.
        args.putString("title", showTitle ? title : null);
        return this;
    }

    public MessageDialog setMessage(String message) {
        args.putString("message", message);
        return this;
    }

    public MessageDialog setPositiveText(String text) {
        args.putString("positive", text);
        return this;
    }

    public MessageDialog setNegativeText(String text) {
        args.putString("negative", text);
        return this;
    }

    public MessageDialog setPositiveColor(int color) {
        args.putInt("positiveColor", color);
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        args.putBoolean("cancelable", cancelable);
        return this;
    }

    public MessageDialog setSubmitListener(SubmitOnClickListener listener) {
        args.putParcelable("submit", listener);
        return this;
    }

    public MessageDialog setExitListener(ExitSubmitOnClickListener listener) {
        args.putParcelable("exit", listener);
        return this;
    }

    public void show(FragmentManager manager) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        // Cancelable defaults to true when setCancelable was never called. It is applied to the
        // fragment, which controls dismissal by the back key and by outside taps.
        fragment.setCancelable(args.getBoolean("cancelable", true));
        fragment.show(manager, "MessageDialog");
    }

    public static class MessageDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            // Missing positive or negative text falls back to the built-in default labels, and a
            // missing message gives a dialog with no message.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setPositiveButton(args.getString("positive", "确定"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener is read from the arguments at click time; with no
                            // listener the dialog just closes.
                            SubmitOnClickListener listener = args.getParcelable("submit");
                            if (listener != null) listener.onClick();
                        }
                    })
                    .setNegativeButton(args.getString("negative", "取消"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ExitSubmitOnClickListener listener = args.getParcelable("exit");
                            if (listener != null) listener.onClick();
                        }
                    });
            return builder.create();
        }

        @Override
        public void onStart() {
            super.onStart();
            // The colour is set in onStart because the AlertDialog's buttons exist only once the
            // dialog is shown. Checking containsKey instead of a sentinel value lets any int, 0
            // included, be used as the colour.
            if (getArguments().containsKey("positiveColor")) {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getArguments().getInt("positiveColor"));
            }
        }
    }
}
