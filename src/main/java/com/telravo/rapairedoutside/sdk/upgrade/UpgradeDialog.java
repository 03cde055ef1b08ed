/*
 * Builds a non-cancelable upgrade prompt from an inflated layout, showing either one force-upgrade
 * button or an OK/cancel pair. The owner attaches listeners and a message. It calls show to wrap
 * the view in a new AlertDialog, then uses the progress setters to report a download, and calls
 * dismiss to close the prompt.
 */
package com.telravo.rapairedoutside.sdk.upgrade;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telravo.rapairedoutside.sdk.R;

/**
 * 升级提示对话框
 */
public class UpgradeDialog {

	private Context context;
	private AlertDialog dialog;
	private View view;

	private TextView messageView;
	private ViewGroup progressLayout;
	private TextView cancelButton;
	private TextView okButton;
	private TextView forceButton;
	private ProgressBar progressBar;
	private TextView progressText;


	/**
	 * Fixed by the constructor; it decides which button setButtonsEnabled toggles.
	 */
	private boolean force;

	public UpgradeDialog(Context context, boolean force) {
		this.context = context;
		this.view = View.inflate(context, R.layout.dialog_upgrade, null);

		messageView = (TextView) this.view.findViewById(R.id.tv_upgrade_msg);
		progressLayout = (ViewGroup) this.view.findViewById(R.id.ll_progress);
		progressBar = (ProgressBar) this.view.findViewById(R.id.progressbar_upgrade);
		progressText = (TextView) this.view.findViewById(R.id.progress_upgrade);
		okButton = (TextView) this.view.findViewById(R.id.tv_ok_upgrade);
		cancelButton = (TextView) this.view.findViewById(R.id.tv_cancel_upgrade);
		forceButton = (TextView) this.view.findViewById(R.id.tv_force_upgrade);
		ViewGroup optionLayout = (ViewGroup) this.view.findViewById(R.id.ll_option_upgrade);
		ViewGroup forceLayout = (ViewGroup) this.view.findViewById(R.id.ll_force_upgrade);

		// Only one button row is visible, so for a given dialog only the matching listener setter
		// has any visible effect.
		if (force) {
			forceLayout.setVisibility(View.VISIBLE);
			optionLayout.setVisibility(View.GONE);
		} else {
			forceLayout.setVisibility(View.GONE);
			optionLayout.setVisibility(View.VISIBLE);
		}

		this.force = force;
	}

	/**
	 * 设置升级提示信息
	 */
	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * 设置进度
	 */
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		// The doubled percent sign prints a literal %, so 42 shows as "42%".
		progressText.setText(String.format("%d%%", progress));
	}

	/**
	 * 设置进度区域的显示状态
	 */
	public void setProgressVisibility(int visibility) {
		progressLayout.setVisibility(visibility);
	}

	/**
	 * 设置强制升级按钮的监听
	 */
	public void setForceUpgradeListener(View.OnClickListener listener) {
		forceButton.setOnClickListener(listener);
	}

	/**
	 * 设置可选升级的事件监听
	 */
	public void setOptionListeners(View.OnClickListener okListener, View.OnClickListener cancelListener) {
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	}

	/**
	 * 设置升级等按钮的可用状态
     */
	public void setButtonsEnabled(boolean enabled) {
		// Only the upgrade button is toggled. The cancel button of an optional dialog stays usable
		// during a download.
		if(force) {
			forceButton.setEnabled(enabled);
		} else {
			okButton.setEnabled(enabled);
		}
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Back presses and outside touches cannot close the dialog; only dismiss can.
		builder.setCancelable(false);
		// Each call creates a new AlertDialog and replaces the stored one, so dismiss closes only
		// the most recent one.
		dialog = builder.create();
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		// Does nothing if show has not been called yet.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
