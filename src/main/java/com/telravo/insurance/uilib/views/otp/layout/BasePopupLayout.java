/*
 * Base vertical popup view that concrete layouts extend, filling in their own title, message,
 * loading and countdown behaviour through the abstract methods. It owns a swappable key panel:
 * keyPanelContainer holds keyPanelView, and keyPanel is the KeyPanelLayout found inside it.
 * setKeyPanelLayoutType replaces or reconfigures that panel and registers this layout as the
 * panel's key listener. The title bar, title, cancel and confirm views are looked up by id on each
 * call, so their setters do nothing when the concrete layout lacks that view. The text and
 * keyboard listeners passed in from outside are only stored here for subclasses to use.
 */
package com.telravo.insurance.uilib.views.otp.layout;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.otp.listeners.ResultCallback;

/**
 * 基础Layout，UI使用名称+Layout表示
 * 
 */
public abstract class BasePopupLayout extends LinearLayout implements ResultCallback {

	/**
	 * The key panel in use, reassigned by setKeyPanelLayoutType; while it is null,
	 * setNeedRandomize does nothing.
	 */
	protected KeyPanelLayout keyPanel;
	protected TextWatcher textChangedListener;
	protected ResultCallback keyboardListener;
	protected View keyPanelView;
	/**
	 * Parent of keyPanelView; while it is null, setKeyPanelLayoutType returns without changing
	 * anything.
	 */
	protected LinearLayout keyPanelContainer;

	protected FrameLayout backgroundLayout; // 背景遮盖层
	/**
	 * Kept from construction so that setKeyPanelLayoutType can build a LayoutInflater.
	 */
	private Context context;

	public BasePopupLayout(Context context) {
		super(context);
		init(context);
	}

	public BasePopupLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BasePopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Runs from every constructor, since the two-argument one reaches it through the
	 * three-argument one; the context stored here is used later when a key panel is inflated.
	 */
	protected void init(Context context) {
		setOrientation(VERTICAL);

		this.context = context;
	}

	/**
	 * 显示加载动画
	 */
	public abstract void showLoading();

	/**
	 * 判断当前密码是否输入完成
	 * 
	 * @return
	 */
	public abstract boolean isInputComplete();

	public abstract void setDotEnable(boolean flag);

	public abstract void setOkEnable(boolean flag);

	/**
	 * 设置文本监听器
	 * 
	 * @param listener
	 */
	public void setTextChangedListener(TextWatcher listener) {
		textChangedListener = listener;
	}

	/**
	 * 设置键盘监听器
	 * 
	 * @param listener
	 */
	public void setKeyboardListener(ResultCallback listener) {
		this.keyboardListener = listener;
	}

	/**
	 * 设置窗口清除按钮的可用性
	 * 
	 * @param flag
	 */
	public abstract void setClearImageEnable(boolean flag);

	/**
	 * 直接显示消息
	 * 
	 * @param message
	 */
	public abstract void setMessage(CharSequence message);

	/**
	 * 直接显示消息
	 * 
	 * @param message
	 */
	public abstract void setMessage(String message);

	/**
	 * 设置消息是否可见
	 */
	public abstract void setMessageEnable(boolean enable);

	/**
	 * 判断当前密码输入窗口是否显示
	 * 
	 * @return
	 */
	public abstract boolean isKeyPanelShown();

	/**
	 * 设置键盘是否随机排列
	 * 
	 * @param enable
	 */
	public void setNeedRandomize(boolean enable) {
		if (keyPanel != null)
			keyPanel.setNeedRandomize(enable);
	}

	/**
	 * 根据类型设置不同的键盘布局
	 * 
	 * @param keyPanelLayoutType
	 *            布局类型
	 */
	public void setKeyPanelLayoutType(int keyPanelLayoutType) {
		// The panel is swapped in place: its position in the container is found, the view is
		// removed, the new or reconfigured view is prepared, and it is reinserted at that
		// position. For example, a panel at index 1 replaced by type 3 ends up at index 1 again;
		// if it was not a child, index is -1 and the view is appended instead.
		if (keyPanelContainer != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			int index = keyPanelContainer.indexOfChild(keyPanelView);
			if (index != -1) {
				keyPanelContainer.removeViewAt(index);
			}

			// Read before keyPanel can be replaced, so the setting survives a switch to a freshly
			// inflated panel.
			boolean needRandomize = (keyPanel != null) && keyPanel.isNeedRandomize();
			// Types 0 and 1 keep the current keyPanelView and only turn the dot key off or on.
			// Types 2 and 3 inflate a new otp_keyboard_container_layout_a, not attached to this
			// view, with the dot key off or on. Type 4 leaves the panel as it is, and any other
			// value looks the panel up again in the current view without touching the dot key.
			switch (keyPanelLayoutType) {
				case 0:
					keyPanel = (KeyPanelLayout) keyPanelView.findViewById(R.id.otp_password_key_panel);
					keyPanel.setDotEnable(false);
					break;
				case 1:
					keyPanel = (KeyPanelLayout) keyPanelView.findViewById(R.id.otp_password_key_panel);
					keyPanel.setDotEnable(true);
					break;
				case 2:
					keyPanelView = inflater.inflate(R.layout.otp_keyboard_container_layout_a, this, false);
					keyPanel = (KeyPanelLayout) keyPanelView.findViewById(R.id.otp_password_key_panel);
					keyPanel.setDotEnable(false);
					break;
				case 3:
					keyPanelView = inflater.inflate(R.layout.otp_keyboard_container_layout_a, this, false);
					keyPanel = (KeyPanelLayout) keyPanelView.findViewById(R.id.otp_password_key_panel);
					keyPanel.setDotEnable(true);
					break;
				case 4:
					// 保持当前键盘不变
					break;
				default:
					keyPanel = (KeyPanelLayout) keyPanelView.findViewById(R.id.otp_password_key_panel);
			}

			// Sends key presses from the panel to this layout's own ResultCallback methods, for
			// every type including 4.
			keyPanel.setKeyboardListener(this);

			if (index != -1) {
				keyPanelContainer.addView(keyPanelView, index);
			} else {
				keyPanelContainer.addView(keyPanelView);
			}

			// Only a true setting is carried over; a panel that was not randomized is never told
			// false.
			if (needRandomize) {
				keyPanel.setNeedRandomize(needRandomize);
			}
		}
	}

	/**
	 * 设置密码键盘的可见性
	 * 
	 * @param visibility
	 */
	public abstract void setKeyboardVisibility(int visibility);

	public abstract void hideLoading();

	/**
	 * 停止倒计时
	 */
	public abstract void stopCountdown();

	/**
	 * 获取确定按钮可见性
	 * 
	 * @return
	 */
	public int getConfirmButtonVisibility() {
		View view = findViewById(R.id.base_popup_ok);
		// GONE is reported when the layout has no confirm button.
		return view != null ? view.getVisibility() : View.GONE;
	}

	/**
	 * 设置确认按钮可见性
	 * 
	 * @param visibility
	 */
	public void setConfirmButtonVisibility(int visibility) {
		View view = findViewById(R.id.base_popup_ok);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * 设置文字
	 * 
	 * @param title
	 */
	public abstract void setTitle(CharSequence title);

	/**
	 * 设置文字
	 * 
	 * @param title
	 */
	public abstract void setTitle(String title);

	/**
	 * 设置加载时文字
	 * 
	 * @param text
	 */
	public abstract void setLoadingText(String text);

	/**
	 * 设置点击事件响应
	 * 
	 * @param listener
	 */
	public void setOnComponentClickListener(OnClickListener listener) {

	}

	/**
	 * 设置按钮颜色
	 * 
	 * @param context
	 * @param okBtn
	 * @param flag
	 */
	protected void setTextColorByState(Context context, TextView okBtn, boolean flag) {
		Resources resource = context.getResources();
		if (flag) {
			okBtn.setTextColor(resource.getColor(R.color.popup_ok_text_color));
		} else {
			okBtn.setTextColor(resource.getColor(R.color.popup_ok_text_disable_color));
		}
	}

	public View getBackgroundLayout() {
		return backgroundLayout;
	}

	public void setTitleBarVisible(boolean visible) {
		View view = findViewById(R.id.base_popup_titlebar);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setTitleVisible(boolean visible) {
		View view = findViewById(R.id.base_popup_title);
		if (view != null) {
			// Unlike the title bar and cancel button, a hidden title becomes INVISIBLE, so it
			// keeps its space in the bar.
			view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setCancelButtonVisible(boolean visible) {
		View view = findViewById(R.id.base_popup_cancel);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected abstract int getLayoutId();

	/**
	 * 设置点击外部时是否消失，默认空实现
	 * 
	 * @param flag
	 */
	public void setOutsideTouchable(boolean flag) {

	}

}
