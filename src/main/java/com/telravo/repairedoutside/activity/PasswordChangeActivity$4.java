package com.telravo.repairedoutside.activity;

import com.telravo.base.net.callback.ResponseCallback;
import com.telravo.base.net.model.Response;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.repairedoutside.http.Model;
import com.telravo.repairedoutside.login.VerifyCode;

/** 获取token */
class PasswordChangeActivity$4 extends ResponseCallback<Model<VerifyCode>> {

	final PasswordChangeActivity activity;

	PasswordChangeActivity$4(PasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Response<Model<VerifyCode>> response) {
		// The result object is read before the code check, but the token is stored only on "0000".
		VerifyCode verifyCode = response.body().getResultObject();
		if ("0000".equals(response.body().getResultCode())){
			activity.token = verifyCode.getToken();
			// The token is assigned first, so showPasswordStep() already sees the new value.
			activity.showPasswordStep();
		} else {
			ToastUtil.show(activity, response.body().getResultMsg());
		}
	}
}
