package com.telravo.repairedoutside.activity;

import com.telravo.base.net.callback.ResponseCallback;
import com.telravo.base.net.model.Response;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.repairedoutside.http.Model;
import com.telravo.repairedoutside.login.VerifyCode;

class PasswordChangeActivity$3 extends ResponseCallback<Model<VerifyCode>> {

	final PasswordChangeActivity activity;

	PasswordChangeActivity$3(PasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Response<Model<VerifyCode>> response) {
		// Only result code "0000" starts the countdown. Any other code shows the server's message.
		if ("0000".equals(response.body().getResultCode())){
			activity.startCountdown();
		} else {
			ToastUtil.show(activity, response.body().getResultMsg());
		}
	}
}
