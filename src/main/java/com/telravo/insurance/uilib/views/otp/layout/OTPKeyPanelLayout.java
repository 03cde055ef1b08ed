/*
 * Numeric keypad for entering one-time codes. It inflates a three-column GridLayout and adds one
 * key per entry of keyLabels. Each key is tagged with its label, and taps are reported to the
 * ResultCallback listener as an Android key code plus that label. The dotEnable style attribute is
 * read before the keys are built, because the dot key is built disabled with its text hidden when
 * that flag is false; setDotEnable can switch it later. The OK state is stored by setOkEnable and
 * applied to the key's background, text color and clickability once that key is bound.
 */
package com.telravo.insurance.uilib.views.otp.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telravo.base.util.DensityUtil;
import com.telravo.insurance.uilib.R;
import com.telravo.insurance.uilib.views.otp.listeners.ResultCallback;
import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.ixreza.agent.android.instrumentation.Instrumented;

/**
 * OTP密码预设键盘布局
 * 
 */
@Instrumented
public class OTPKeyPanelLayout extends KeyPanelLayout implements View.OnClickListener {

	/**
	 * 键盘按键标签，按键位置由左往右，从上到下编号1~12
	 */
	public static final String[] keyLabels = { "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "<" };

	/**
	 * Views of the "." key, kept by bindKey so that setDotEnable can change them after the keys
	 * are built.
	 */
	protected ViewGroup dotKey = null;
	protected TextView dotText = null;

	/**
	 * Starts false and may be overwritten by the dotEnable attribute before the keys are bound.
	 */
	private boolean dotEnabled = false;
	private boolean okEnabled = false;

	private ViewGroup okKey = null;
	private TextView okText = null;

	private Context context;

	public OTPKeyPanelLayout(Context context) {
		super(context);
		this.context = context;
		init(context, null, 0);
	}

	public OTPKeyPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public OTPKeyPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Runs after KeyPanelLayout's constructor has set initialized to false. Style attributes are
	 * read first so bindKey sees the final dotEnabled value, and initialized becomes true only
	 * after every key is bound.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
		applyStyleAttributes(context, attrs, defStyle);
		initKeyboard(context);
		initialized = true;
	}

	/**
	 * 实现从xml创建对象时从xml读取配置，例如初始化小数点按钮是否可点击等
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void applyStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyPanelLayout, defStyle, 0);
		dotEnabled = a.getBoolean(R.styleable.KeyPanelLayout_dotEnable, dotEnabled);
		a.recycle();
	}

	/**
	 * 初始化键盘
	 */
	private void initKeyboard(Context context) {
		buildKeys(context);
	}

	private void buildKeys(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		GridLayout panelTemp = (GridLayout) inflater.inflate(R.layout.otp_keyboard_panel_layout, null);
		panelTemp.setColumnCount(3);

		addView(panelTemp);

		int keyLength = keyLabels.length;
		for (int i = 0; i < keyLength; i += 1) {
			// With panelTemp as root, inflate attaches the new key to the grid and returns the
			// grid itself. So getChildAt(i) is the key added in this pass, provided each key
			// layout adds exactly one child to a grid that starts empty. Twelve labels in three
			// columns give four rows.
			ViewGroup container = (ViewGroup) inflater.inflate(R.layout.keyboard_key_layout, panelTemp);
			ViewGroup key = (ViewGroup) container.getChildAt(i);
			bindKey(key, i);
		}

		// Applies the stored OK state once all keys exist.
		setOkEnable(okEnabled);
	}

	@Override
	public boolean isOkEnabled() {
		return okEnabled;
	}

	@Override
	public void setOkEnable(boolean enable) {
		okEnabled = enable;
		// Background and text color change only when both OK views are known, while enabled state
		// and clickability need just the key. The flag itself is stored even before the views
		// exist.
		if (okKey != null && okText != null) {
			if (enable) {
				okKey.setBackgroundResource(R.drawable.keyboard_red_button);
				okText.setTextColor(getResources().getColor(R.color.otp_ok_button_text_color));
			} else {
				okKey.setBackgroundResource(R.drawable.keyboard_red_button_disable);
				okText.setTextColor(getResources().getColor(R.color.otp_ok_button_text_disable_color));
			}
		}
		if (okKey != null) {
			okKey.setEnabled(enable);
			okKey.setClickable(enable);
		}
	}

	private void bindKey(ViewGroup key, int index) {
		TextView text = (TextView) key.findViewById(R.id.button_text);
		ImageView image = (ImageView) key.findViewById(R.id.button_image);

		// The label doubles as the key's tag, which onClick reads back to decide what to report.
		String label = keyLabels[index];
		key.setTag(label);
		key.setOnClickListener(this);

		// The backspace key shows an icon instead of text.
		if (label.equals("<")) // 退格键
		{
			image.setImageResource(R.drawable.safe_keyboard_ic_delete_big);
			key.setBackgroundResource(R.drawable.keyboard_gray_button);
			return;
		} else if (label.equals(".")) {
			dotKey = key;
			dotText = text;
			dotText.setText(label);
			// With dots disabled, the key stays in the grid as an inert gray cell with hidden
			// text, so the other keys keep their positions.
			if (!dotEnabled) {
				dotKey.setClickable(false);
				dotKey.setEnabled(false);
				dotText.setVisibility(View.GONE);
				dotKey.setBackgroundResource(R.drawable.keyboard_gray_button);
				return;
			}
		} else if (label.equals("s")) // 确定按钮
		{
			okText = text;
			okText.setText(R.string.confirm);
			okText.setTextColor(getResources().getColor(R.color.otp_ok_button_text_color));
			okText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(R.dimen.paff_keyboard_otp_ok_text_size));
			okKey = key;
			if (okEnabled) {
				okKey.setBackgroundResource(R.drawable.keyboard_red_button);
				okText.setTextColor(getResources().getColor(R.color.otp_ok_button_text_color));
			} else {
				okKey.setBackgroundResource(R.drawable.keyboard_red_button_disable);
				okText.setTextColor(getResources().getColor(R.color.otp_ok_button_text_disable_color));
			}

			GridLayout.LayoutParams params = new GridLayout.LayoutParams(key.getLayoutParams());
			params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 2);
			params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
			params.width = DensityUtil.getScreenWidth(context) / 4;
			params.setGravity(Gravity.FILL);
			key.setLayoutParams(params);
			return;
		} else if (label.equals("")) {
			key.setBackgroundResource(R.drawable.keyboard_gray_button);
			key.setClickable(false);
			key.setEnabled(false);
			text.setVisibility(View.GONE);
			return;
		} else {
			text.setText(label);
		}
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, OTPKeyPanelLayout.class);
		if (keyboardListener == null)
			return;

		// Digits map to numpad key codes: for example, "7" gives KEYCODE_NUMPAD_0 + 7, which is
		// KEYCODE_NUMPAD_7, and "<" gives KEYCODE_DEL.
		String label = (String) v.getTag();
		int code = 0;

		if (label.equals("<")) // 退格键
		{
			code = KeyEvent.KEYCODE_DEL;
		} else if (label.equals("s")) // 确定按钮
		{
			code = KeyEvent.KEYCODE_ENTER;
			label = "";
		} else {
			// A label that is not a number, such as ".", makes parseInt throw; the exception is
			// printed, and the key is still reported with code 0 and its label.
			try {
				int dig = Integer.parseInt(label);
				if (dig >= 0 && dig <= 9) {
					code = KeyEvent.KEYCODE_NUMPAD_0 + dig;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (keyboardListener != null) {
			// Key presses are reported through onKeyPressed as (key code, label).
			keyboardListener.onKeyPressed(code, label);
		}
	}

	@Override
	public boolean isDotEnabled() {
		return dotEnabled;
	}

	@Override
	public void setDotEnable(boolean enable) {
		// The flag is saved even when the views are missing; when they exist, the key becomes
		// clickable with its text shown, or neither.
		dotEnabled = enable;
		if (dotKey != null) {
			dotKey.setEnabled(enable);
			dotKey.setClickable(enable);
			dotKey.invalidate();
		}
		if (dotText != null) {
			dotText.setVisibility(enable ? View.VISIBLE : View.GONE);
			dotText.invalidate();
		}
	}

	@Override
	public void setKeyboardListener(ResultCallback listener) {
		this.keyboardListener = listener;
	}
}
