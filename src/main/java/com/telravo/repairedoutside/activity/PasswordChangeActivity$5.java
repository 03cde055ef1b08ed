package com.telravo.repairedoutside.activity;

import com.telravo.base.net.callback.ResponseCallback;
import com.telravo.base.net.model.Response;
import com.telravo.rapairedoutside.sdk.base.KeyboardUtil;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.repairedoutside.http.Model;
import com.telravo.repairedoutside.login.VerifyCode;

class PasswordChangeActivity$5 extends ResponseCallback<Model<VerifyCode>> {

	final PasswordChangeActivity activity;

	PasswordChangeActivity$5(PasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Response<Model<VerifyCode>> response) {
		// Any code other than "0000" shows the server's message.
		if ("0000".equals(response.body().getResultCode())){
			ToastUtil.show(activity,"密码重置成功，下次登录使用新密码！");
			// The result code 100 must be set before finish(), or the calling activity will not
			// receive it.
			activity.setResult(100);
			activity.finish();

			// Hiding the keyboard uses whatever view has focus at this point, after finish() was
			// requested.
			KeyboardUtil.hideKeyboard(activity,activity.getCurrentFocus());
		} else {
			ToastUtil.show(activity, response.body().getResultMsg());
		}
	}
}
