/*
 * Finishes a login after SMS verification by parsing the raw JSON reply to the request from
 * confirmSmsLogin; result code 0000 trusts this device, completes the login and reports the member
 * id. The loading dialog shown before the request is closed on success and on error.
 */
package com.telravo.repairedoutside.activity;

import com.ixreza.agent.android.harvest.Statistics;
import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.model.Response;
import com.telravo.rapairedoutside.sdk.base.LoadingDialog;
import com.telravo.repairedoutside.login.LoginCache;
import com.telravo.repairedoutside.login.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

class SmsLoginCallback extends StringCallback {
    final LoginActivity activity ;
    final UserInfo info;

    SmsLoginCallback(LoginActivity activity, UserInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onSuccess(Response<String> response) {
        LoadingDialog.dismiss();
        String string = response.body();
        // A null body or any other code only closes the dialog, leaving the login screen open.
        if (string != null) {
            try {
                JSONObject object = new JSONObject(string);
                if ("0000".equals(object.optString("resultCode"))) {
                    this.activity.bindDevice(this.info.getUserId());
                    // The mobile comes from LoginCache, set by verifyBySms.
                    LoginActivity.completeLogin(this.activity, this.info, LoginCache.getInstance().getMobile());
                    Statistics.onMemberId(this.info.getUserId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        LoadingDialog.dismiss();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
