/*
 * Shows one app-wide loading dialog with a spinning image and an optional message, kept in static
 * fields so that repeated show calls reuse it. show rebuilds the dialog when the caller's context
 * differs from the one it was built with; otherwise it updates the text and cancelability. It
 * displays the dialog only for an Activity that is not finishing. dismiss and the cancel listener
 * clear the shared reference, so the next show builds a new one.
 */
package com.telravo.rapairedoutside.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.R;

public class LoadingDialog{

    /**
     * Shared by all callers. dismiss resets it to null only when the dialog is showing, and
     * cancelling also resets it.
     */
    private static Dialog dialog;
    private static TextView tipView;
    private static ImageView imageView;

    public static Dialog show(Context mContext,String message,boolean isCancelable){

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
        // A dialog built for another Context is dropped and built again for this one.
        if(dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() != mContext){
            dismiss();
            dialog = null;
        }
        if(dialog == null){
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_loading_dialog,null);
            LinearLayout layout = view.findViewById(R.id.dialog_view);
            imageView = view.findViewById(R.id.img);
            tipView = view.findViewById(R.id.tipTextView);
            // A null message keeps the layout's default text on a fresh build, and keeps the
            // previous text on reuse.
            if (message != null) {
                tipView.setText(message);
            }
            dialog = new Dialog(mContext, R.style.dialog);
            dialog.setCancelable(isCancelable);
            dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        }else {
            if(tipView != null && message != null){
                tipView.setText(message);
            }
            dialog.setCancelable(isCancelable);
        }
        // 使用ImageView显示动画
        if(mContext instanceof Activity && !((Activity) mContext).isFinishing()){
            imageView.startAnimation(animation);
            try {
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // A non-Activity or finishing context is never shown. dismiss clears the dialog only
            // if it was already showing, so the dialog may survive this branch and be returned.
            dismiss();
        }
        // dismiss() 可能已将 dialog 置空
        if (dialog == null) {
            return null;
        }
        // Cancelling clears only dialog; tipView and imageView keep their old views until the next
        // rebuild replaces them.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoadingDialog.dialog = null;
            }
        });
        return dialog;
    }

    public static void dismiss(){
        try {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
                tipView = null;
                imageView = null;
            }
        }catch (Exception e){
            OcftLogger.error(e.getMessage());
        }
    }
}
