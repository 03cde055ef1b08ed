/*
 * Checks EncryptionProcessor through HttpManager POSTs to ApiServer. custSafe requests are signed
 * and encrypted and their answers decrypted, ProcessorMode limits processing to one side, turning
 * encryption off adds an encryption=0 header, and answers that aren't an encrypted object pass
 * through untouched. post() adds a mobileNo param, runs the request and returns the parsed answer
 * once onFinish fires. The echo URL returns, in resultObject, the params and headers the server
 * received.
 */
package com.telravo.repairedoutside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telravo.base.encode.CipherUtil;
import com.telravo.base.net.Await;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.model.HttpParams;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.processor.ProcessorMode;
import com.telravo.base.net.request.PostRequest;
import com.telravo.base.net.support.RequestIdFactory;
import standin.api.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class EncryptionProcessorTest {

    static final String ECHO = "https://host.example/debug/echo";
    static final String SEND = "https://host.example/api/ros/gateway/v2/app/login/messageCode/send";

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        Await.startApp();
    }

    /** The whole answer of a POST echo with the given mode, once it has finished. */
    private static JsonObject post(PostRequest<Object> request) throws Exception {
        final String[] body = new String[1];
        // onFinish, not a body, sets done, so the wait ends even when no body arrives; a null body
        // would then fail at parsing.
        final boolean[] done = {false};
        request.params("mobileNo", "13800000001").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                body[0] = response.body();
            }

            @Override
            public void onError(Response<String> response) {
                body[0] = response.body();
            }

            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        Await.until(() -> done[0]);
        return JsonParser.parseString(body[0]).getAsJsonObject();
    }

    @Test
    public void custSafePostIsSentSignedAndEncryptedAndItsAnswerDecrypted() throws Exception {
        JsonObject answer = post(HttpManager.<Object>post(ECHO).custSafe());
        JsonObject echo = answer.getAsJsonObject("resultObject");
        assertEquals("13800000001", echo.getAsJsonObject("params").get("mobileNo").getAsString());
        // The server saw plain params and no encryption header, and the echo came back readable,
        // so the request was encrypted and the answer decrypted.
        assertFalse(echo.getAsJsonObject("headers").has("encryption"));

        PostRequest<Object> request = HttpManager.<Object>post(ECHO).params("mobileNo", "13800000002").custSafe();
        // Calls the processor directly to get the exact params that go on the wire.
        HttpParams sent = new EncryptionProcessor().encryptRequest(request, request.getParams());
        // The TreeMap sorts the keys, which both the key-list check and the signature below depend
        // on.
        TreeMap<String, String> signed = new TreeMap<>(sent.paramsMap);
        String sign = signed.remove("sign");
        // Besides sign, the wire carries exactly these five keys; mobileNo travels only inside
        // requestDataEnc.
        assertEquals("[clientId, encodeKey, requestDataEnc, requestId, timestamp]", signed.keySet().toString());
        // The signature covers the sorted params plus secret, and adding secret to the TreeMap
        // places it in key order.
        signed.put("secret", "YOUR_APP_SECRET_PROD");
        // Hashes the TreeMap's toString form, {key=value, ...}, as UTF-8.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signed.toString().getBytes("UTF-8"));
        // %064x restores the leading zeros BigInteger drops, giving 64 lowercase hex digits for
        // the 32-byte digest.
        assertEquals(String.format("%064x", new BigInteger(1, digest)), sign);
        // The params are encrypted as JSON under the factory's random key.
        assertEquals("{\"mobileNo\":\"13800000002\"}",
                CipherUtil.decrypt(sent.paramsMap.get("requestDataEnc"), RequestIdFactory.getInstance().getRandomKey()));
    }

    @Test
    public void processorModeChoosesWhichSideIsProcessed() throws Exception {
        // With ParamsProcessor, the request is encrypted but the answer is not decrypted, so
        // resultObject arrives as an encrypted string.
        JsonObject paramsOnly = post(HttpManager.<Object>post(ECHO).custSafe().processorMode(ProcessorMode.ParamsProcessor));
        String encrypted = paramsOnly.get("resultObject").getAsString();
        String plain = CipherUtil.decrypt(encrypted, RequestIdFactory.getInstance().getRandomKey());
        assertTrue(plain.contains("\"mobileNo\":\"13800000001\""));

        // With ResultProcessor, the send request goes out unprocessed and the server answers 9001.
        JsonObject none = post(HttpManager.<Object>post(SEND).custSafe().processorMode(ProcessorMode.ResultProcessor));
        assertEquals("9001", none.get("resultCode").getAsString());
    }

    @Test
    public void withEncryptionOffEveryRequestSaysSo() throws Exception {
        // Re-initializes ConfigManager with all three flags false, which this test expects to turn
        // encryption off.
        ConfigManager.getInstance().init(Await.startApp(), null, false, false, false);
        try {
            JsonObject answer = post(HttpManager.<Object>post(SEND).custSafe());
            assertEquals("0000", answer.get("resultCode").getAsString());
            JsonObject echo = post(HttpManager.<Object>post(ECHO)).getAsJsonObject("resultObject");
            // Even a request without custSafe carries the encryption=0 header.
            assertEquals("0", echo.getAsJsonObject("headers").get("encryption").getAsString());
        } finally {
            // The header lives in HttpManager's shared headers, so it is removed here to keep
            // later tests encrypted.
            HttpManager.getInstance().getHeaders().headersMap.remove("encryption");
        }
    }

    @Test
    public void answerThatIsNotAnEncryptedObjectIsLeftAsItCame() throws Exception {
        MediaType json = HttpParams.MEDIA_TYPE_JSON;
        EncryptionProcessor processor = new EncryptionProcessor();
        // Plain text, JSON without resultObject, and JSON with an empty resultObject must each
        // come back exactly as sent.
        for (String body : new String[]{"not json", "{\"resultCode\":\"1001\"}", "{\"resultObject\":\"\"}"}) {
            assertEquals(body, processor.decryptResponse(null, ResponseBody.create(json, body)).string());
        }
    }
}
