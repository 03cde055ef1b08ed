/*
 * Handles the reply to the password request from LoginActivity.login(), routing a parsed body to
 * finishing the login, to SMS verification or to a toast of the server message.
 */
package com.telravo.repairedoutside.activity;

import com.telravo.base.net.callback.JsonCallback;
import com.telravo.base.net.model.Response;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.repairedoutside.http.Model;
import com.telravo.repairedoutside.login.UserInfo;

class PasswordLoginCallback extends JsonCallback<Model<UserInfo>> {
    final LoginActivity activity ;
    /**
     * The trimmed account as typed, used as the mobile for login completion or the SMS code.
     */
    final String mobile;

    PasswordLoginCallback(LoginActivity activity, String mobile) {
        this.activity = activity;
        this.mobile = mobile;
    }

    @Override
    public void onSuccess(Response<Model<UserInfo>> response) {
        // With a null body nothing happens: no toast and no navigation.
        if (response.body() != null) {
            UserInfo info = response.body().getResultObject();
            // Only "0000" counts as success. "0002" diverts to verifyBySms with the same mobile,
            // and any other code shows the server's message.
            if ("0000".equals(response.body().getResultCode())) {
                LoginActivity.completeLogin(this.activity, info, this.mobile);
            } else if ("0002".equals(response.body().getResultCode())) {
                LoginActivity.verifyBySms(this.activity, this.mobile);
            } else {
                ToastUtil.show(this.activity, response.body().getResultMsg());
            }
        }

    }

    @Override
    public void onError(Response<Model<UserInfo>> response) {
        super.onError(response);
        // The base error handling runs first; a 0002 body on this path still diverts to SMS.
        if (response.body() != null && "0002".equals(response.body().getResultCode())) {
            LoginActivity.verifyBySms(this.activity, this.mobile);
        }

    }
}
