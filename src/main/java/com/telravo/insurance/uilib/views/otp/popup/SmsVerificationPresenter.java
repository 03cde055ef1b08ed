/*
 * Drives an SMS verification popup by wiring the SmsVerificationLayout's buttons, text field and
 * keyboard events to a PopupStateListener. The entered code goes out through onResult and
 * cancellation through onAction. A resend countdown runs on a main-looper Handler that decrements
 * remainingSeconds once a second and shows each value until zero, when the layout shows its resend
 * prompt. The countdown starts only when the listener reports success through a StateCallback
 * registered in setCallback or by a resend link. hide and resetState drop pending ticks and stop
 * the layout's countdown.
 */
package com.telravo.insurance.uilib.views.otp.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telravo.base.util.ThrottleUtils;
import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.edittext.OCFTEditText;
import com.telravo.insurance.uilib.views.otp.layout.SmsVerificationLayout;
import com.telravo.insurance.uilib.views.otp.listeners.PopupStateListener;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * sms验证码的控制
 * 
 */
public class SmsVerificationPresenter extends BasePopupController<SmsVerificationLayout> {

	/**
	 * Clamped in the constructor: 10 becomes 30, while 60 stays 60.
	 */
	private int countdownSeconds; // 最少30秒
	private PopupStateListener callback;

	private OCFTEditText editText;
	private CountdownHandler timerHandler;
	private AtomicInteger remainingSeconds; // 剩余秒数
	private boolean restartPending = true;

	/**
	 * layout is used right after super(ctx), so the base controller must already have built it
	 * through createView by then.
	 */
	public SmsVerificationPresenter(Activity ctx, int verifyCodeLength, int initialDelay) {
		super(ctx);
		layout.setOnComponentClickListener(this);
		layout.setKeyboardListener(this);
		layout.setVerifyCodeLength(verifyCodeLength);
		this.countdownSeconds = initialDelay;
		if (countdownSeconds < 30) {
			countdownSeconds = 30;
		}

		timerHandler = new CountdownHandler(Looper.getMainLooper());
		remainingSeconds = new AtomicInteger(30);

		TextView resendTextView = (TextView) layout.findViewById(R.id.tv_sms);
		if (resendTextView != null) {
			resendTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CrashTrail.getInstance().onClickEventEnter(v, SmsVerificationPresenter.class);
					if (ThrottleUtils.isRepeatedClick())
						return;
					if (callback != null) {
						// Each click hands the listener a new state callback, and the countdown
						// restarts only once the listener reports success.
						callback.setStateCallback(new PopupStateListener.StateCallback() {
							@Override
							public void onStateChanged(boolean success) {
								if (success) {
									// Each tick decrements before it displays, so setting
									// countdownSeconds + 1 makes the first shown value equal
									// countdownSeconds: with 60, it shows 60, 59 and so on down to
									// 1, then the resend prompt.
									timerHandler.sendEmptyMessage(0);
									remainingSeconds.set(countdownSeconds + 1);
									setEditTextEnabled(true);
								}
							}
						});
					}
				}
			});
		}

		TextView resendBottomTextView = (TextView) layout.findViewById(R.id.tv_sms_bottom);
		if (resendBottomTextView != null) {
			resendBottomTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CrashTrail.getInstance().onClickEventEnter(v, SmsVerificationPresenter.class);
					if (ThrottleUtils.isRepeatedClick())
						return;
					if (callback != null) {
						// Same restart as the upper resend link, for the bottom one.
						callback.setStateCallback(new PopupStateListener.StateCallback() {
							@Override
							public void onStateChanged(boolean success) {
								if (success) {
									timerHandler.sendEmptyMessage(0);
									remainingSeconds.set(countdownSeconds + 1);
									setEditTextEnabled(true);
								}
							}
						});
					}
				}
			});
		}

		editText = layout.getEditText();
		if (editText != null) {
			editText.getEditView().addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs on every change, so the code is reported as soon as its length matches,
					// for example on the sixth digit when the verify code length is 6, without
					// pressing confirm.
					checkCodeComplete();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	private void checkCodeComplete() {
		String code = layout.getInputVerifyCode();
		if (layout.getVerifyCodeLength() == code.length()) {
			if (callback != null) {
				callback.onResult(code);
			}
		}
	}

	public void setInputHint(String str) {
		layout.setInputHintText(str);
	}

	/**
	 * 设置回调函数
	 * 
	 * @param callback
	 */
	public void setCallback(PopupStateListener callback) {
		this.callback = callback;
		if (this.callback != null) {
			this.callback.setStateCallback(new PopupStateListener.StateCallback() {
				@Override
				public void onStateChanged(boolean success) {
					if (success) {
						timerHandler.sendEmptyMessage(0);
						remainingSeconds.set(countdownSeconds + 1);
						setEditTextEnabled(true);
					}
				}
			});
		}
	}

	public void setEditTextEnabled(boolean flag) {
		layout.setEditTextEnable(flag);
	}

	/**
	 * 提供自定义视图实现
	 */
	@Override
	protected View createView(Activity ctx) {
		layout = new SmsVerificationLayout(ctx);
		return layout;
	}

	public OCFTEditText getEditText() {
		return layout.getEditText();
	}

	@Override
	public void resetState() {
		timerHandler.removeMessages(0);
		layout.stopCountdown();
	}

	public void enableResend() {
		timerHandler.removeMessages(0);
		layout.enableResend();
	}

	public void reset() {
		layout.clearInputText();
	}

	/**
	 * 提交验证码
	 */
	private void submitCode() {
		String code = layout.getInputVerifyCode();

		// An empty code, or one shorter than the verify code length, shows the prompt and is not
		// sent for verification.
		if (TextUtils.isEmpty(code) || code.length() < layout.getVerifyCodeLength()) {
			setColoredMessage(activity.getString(R.string.verification_not_null));
			return;
		}

		// 判断，执行回调
		if (callback != null) {
			callback.onResult(code);
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks that ThrottleUtils treats as repeats are dropped before the view id is checked.
		if (ThrottleUtils.isRepeatedClick()) {
			return;
		}
		int viewId = view.getId();
		// 取消
		if (viewId == R.id.base_popup_cancel) {
			// 关闭窗口，回调方法
			if (callback != null) {
				callback.onAction();
			}
		}
		// 确认
		else if (viewId == R.id.base_popup_ok) {
			submitCode();
		}
	}

	/**
	 * Only the back key is handled; any other key code, digits included, is ignored here.
	 */
	@Override
	public void onKeyPressed(int keyCode, String keyLabel) {
		// The back key is treated the same as tapping cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) // 返回键
		{
			if (callback != null) {
				callback.onAction();
			}
		}
	}

	@Override
	public void hide() {
		super.hide();
		// Pending ticks are removed so a hidden popup stops counting down; resetState then stops
		// the countdown shown in the layout.
		if (restartPending) {
			timerHandler.removeMessages(0);
		}
		restartPending = true;
		resetState();
	}

	/**
	 * Bound to the main looper, so each tick updates the layout on the UI thread; every message
	 * sent or removed in this class uses what 0.
	 */
	private class CountdownHandler extends Handler {

		public CountdownHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int num = remainingSeconds.decrementAndGet();
			// Re-posting stops once the count reaches zero, so no further ticks run until a
			// restart sets the count again.
			if (num <= 0) {
				layout.showResendPrompt();
			} else {
				layout.startCountdown(num);
				timerHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};
}
