/*
 * Checks that ConfigManager.syncServerTime moves the clock that RequestIdFactory uses for signed
 * requests to the server's clock when the server answers with its time, and back to the local
 * clock otherwise. sendCode() sends a signed SMS-code request and returns its resultCode, which
 * shows whether the server accepted the request's time. Each test starts from a reset ApiServer,
 * whose clockSkew and maintenance fields shape its answers.
 */
package com.telravo.repairedoutside;

import static org.junit.Assert.assertEquals;

import com.telravo.base.net.Await;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.support.RequestIdFactory;
import standin.api.ApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        Await.startApp();
    }

    /** The resultCode of a signed SMS code request, which the server accepts only near its own time. */
    private static String sendCode() throws Exception {
        // A one-element array lets the anonymous callback write the body and the waiting lambda
        // read it.
        final String[] code = new String[1];
        HttpManager.post("https://host.example/api/ros/gateway/v2/app/login/messageCode/send")
                .params("mobileNo", "13800000001").custSafe().execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        code[0] = response.body();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        code[0] = response.body();
                    }
                });
        Await.until(() -> code[0] != null);
        // Either callback's body is parsed for resultCode, so the caller sees a refusal as a code
        // rather than an exception.
        return new JSONObject(code[0]).getString("resultCode");
    }

    @Test
    public void syncServerTimeTakesTheServersClockForSignedRequests() throws Exception {
        // The server runs an hour (3,600,000 ms) ahead while the client's time equals the local
        // clock, so the signed request is refused with 9004.
        ApiServer.clockSkew = 3600000L;
        RequestIdFactory.getInstance().setServerTime(System.currentTimeMillis());
        assertEquals("9004", sendCode());

        ConfigManager.getInstance().syncServerTime();
        // Waits until the client time leads the local clock by more than 3,000,000 ms, which only
        // a sync to the skewed server clock produces.
        Await.until(() -> RequestIdFactory.getInstance().getCurrentTime() - System.currentTimeMillis() > 3000000L);
        assertEquals("0000", sendCode());
    }

    @Test
    public void syncServerTimeFallsBackToTheLocalClockOnAnyOtherAnswer() throws Exception {
        // The server answers without a usable time here, so the client time, set an hour behind,
        // must return to within a minute of the local clock.
        ApiServer.maintenance = true;
        RequestIdFactory.getInstance().setServerTime(System.currentTimeMillis() - 3600000L);
        ConfigManager.getInstance().syncServerTime();
        Await.until(() -> Math.abs(RequestIdFactory.getInstance().getCurrentTime() - System.currentTimeMillis()) < 60000L);
    }
}
