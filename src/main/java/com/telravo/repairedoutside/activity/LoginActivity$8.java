package com.telravo.repairedoutside.activity;

import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.model.Response;

/**
 * Fire-and-forget request: the success body is never read.
 */
class LoginActivity$8 extends StringCallback {
    final LoginActivity activity ;

    LoginActivity$8(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Response<String> response) {
    }
}
