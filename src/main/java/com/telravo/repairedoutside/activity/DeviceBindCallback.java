/*
 * Request callback that keeps its LoginActivity and leaves onSuccess empty; errors and other
 * events go to StringCallback's inherited handling.
 */
package com.telravo.repairedoutside.activity;

import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.model.Response;

/**
 * Fire-and-forget request: the success body is never read.
 */
class DeviceBindCallback extends StringCallback {
    final LoginActivity activity ;

    DeviceBindCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Response<String> response) {
    }
}
