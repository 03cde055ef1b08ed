package com.telravo.repairedoutside.http;

import static org.junit.Assert.assertEquals;

import com.telravo.base.net.Await;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.model.Response;
import standin.api.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultCallbackTest {

    static final String HOST = "https://host.example/api/ros/gateway/v2/app/login/";
    static final String UNBIND = "https://app.example/api/ros/repair/v2/app/message/unbindPrincipal";

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        Await.startApp();
    }

    /** The answer that reached the StringCallback inside a ResultCallback, success or error. */
    private static JSONObject call(String url, Map<String, String> form, Map<String, Object> json) throws Exception {
        final String[] body = new String[1];
        StringCallback callback = new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                body[0] = response.body();
            }

            @Override
            public void onError(Response<String> response) {
                body[0] = response.body();
            }
        };
        if (json != null) {
            HttpManager.post(url).upObject(json).custSafe().execute(new ResultCallback(callback));
        } else {
            HttpManager.post(url).params(form).custSafe().execute(new ResultCallback(callback));
        }
        Await.until(() -> body[0] != null);
        return new JSONObject(body[0]);
    }

    @Test
    public void smsLoginOnANewDeviceThenPasswordLoginThere() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("mobileNo", "13800000002");
        form.put("password", "Passw0rd2");
        form.put("deviceId", "device-1");
        assertEquals("0002", call(HOST + "password", form, null).getString("resultCode"));

        assertEquals("0000", call(HOST + "messageCode/send", form, null).getString("resultCode"));
        form.put("verifyCode", "000000".equals(ApiServer.lastSmsCode("13800000002")) ? "111111" : "000000");
        assertEquals("1003", call(HOST + "messageCode/check", form, null).getString("resultCode"));
        form.put("verifyCode", ApiServer.lastSmsCode("13800000002"));
        assertEquals("u1002", call(HOST + "messageCode/check", form, null).getJSONObject("resultObject").getString("userId"));
        form.put("userId", "u1002");
        assertEquals("0000", call(HOST + "messageCode/login", form, null).getString("resultCode"));
        assertEquals("0000", call(HOST + "device/bind", form, null).getString("resultCode"));
        assertEquals("u1002", call(HOST + "password", form, null).getJSONObject("resultObject").getString("userId"));

        Map<String, Object> push = new HashMap<>();
        push.put("deviceId", "push-1");
        push.put("userId", "u1002");
        assertEquals("0000", call(UNBIND, null, push).getString("resultCode"));
        assertEquals("u1002", ApiServer.unbound("push-1"));
    }
}
