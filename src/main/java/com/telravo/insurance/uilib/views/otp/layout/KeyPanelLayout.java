/*
 * Abstract base for key panels that stores the ResultCallback key presses go to, plus an
 * initialized flag that every constructor sets to false. Concrete panels build their own keys and
 * manage the dot and OK keys. Randomizing is off by default: isNeedRandomize returns false and
 * setNeedRandomize does nothing unless a subclass overrides them.
 */
package com.telravo.insurance.uilib.views.otp.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.otp.listeners.ResultCallback;
import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * 键盘抽象类
 * 
 */
@Instrumented
public abstract class KeyPanelLayout extends FrameLayout implements View.OnClickListener {

	protected ResultCallback keyboardListener;

	/**
	 * 键盘初始化状态，true为初始化完毕，false反之
	 */
	protected boolean initialized;

	public KeyPanelLayout(Context context) {
		super(context);
		init(context, null, 0);
	}

	public KeyPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public KeyPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Runs inside the superclass constructor, before any subclass constructor body, so a subclass
	 * that builds its keys afterwards can set initialized to true without it being reset.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		applyStyleAttributes(context, attrs, defStyle);
		initialized = false;
	}

	/**
	 * 读取xml中的样式属性
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void applyStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyPanelLayout, defStyle, 0);
		a.recycle();
	}

	/**
	 * 检查键盘的初始化状态
	 * 
	 * @return
	 */
	public boolean isInitialized() {
		return initialized;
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
	 * 小数点按钮是否可用
	 */
	public abstract boolean isDotEnabled();

	/**
	 * 确定按钮是否可用
	 * 
	 * @return
	 */
	public abstract boolean isOkEnabled();

	/**
	 * 判断是否启用随机化
	 * 
	 * @return
	 */
	public boolean isNeedRandomize() {
		return false;
	}

	/**
	 * 设置小数点按钮可用性
	 */
	public abstract void setDotEnable(boolean enable);

	public void setNeedRandomize(boolean flag) {

	}

	/**
	 * 设置确定按钮可用性
	 */
	public abstract void setOkEnable(boolean enable);
}
