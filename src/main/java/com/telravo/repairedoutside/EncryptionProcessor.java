/*
 * Wraps POST payloads into a signed envelope and unwraps encrypted results in responses, for the
 * processors that ConfigManager installs. encryptRequest gathers the business payload, encrypts it
 * with RequestIdFactory, signs the sorted envelope with the app secret and rebuilds HttpParams.
 * decryptResponse reverses the payload step on resultObject.
 */
package com.telravo.repairedoutside;

import android.content.Context;
import android.text.TextUtils;

import com.telravo.base.encode.SignUtils;
import com.telravo.base.log.OcftLogger;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.support.RequestIdFactory;
import com.telravo.base.net.model.HttpMethod;
import com.telravo.base.net.model.HttpParams;
import com.telravo.base.net.request.base.Request;
import com.telravo.base.util.GsonProvider;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptionProcessor {
    private Context context;

    public EncryptionProcessor() {
        context = HttpManager.getInstance().getContext();
    }

    /**
     * Non-POST requests are returned untouched.
     */
    public HttpParams encryptRequest(Request request, HttpParams httpParams) {
        if (request.getMethod() != HttpMethod.POST) {
            return httpParams;
        }

        // TreeMap keeps the keys sorted, so the signed string is stable, as in {clientId=…,
        // encodeKey=…, requestDataEnc=…, requestId=…, secret=…, timestamp=…}.
        TreeMap<String, String> treeParams = new TreeMap<>();
        treeParams.put("clientId", "YOUR_CLIENT_ID");
        treeParams.put("requestId", RequestIdFactory.getInstance().nextRequestId());
        treeParams.put("timestamp", String.valueOf(RequestIdFactory.getInstance().getCurrentTime()));

        HttpParams.ParamsBody bodyParams = httpParams.getParamsBody();

        String content = null;

        // The payload comes from a JSON body first, then the string params, then the object
        // params. When none of these has content, requestDataEnc is left out of the envelope.
        if (bodyParams != null && bodyParams.hasContent() && bodyParams.isJson()) {

            content = bodyParams.getContent();

        } else if (httpParams.paramsMap != null && !httpParams.paramsMap.isEmpty()) {

            //兼容: 没有requestDataEnc参数
            content = GsonProvider.getInstance().toJson(httpParams.paramsMap);
        } else if (httpParams.objectParamsMap != null && !httpParams.objectParamsMap.isEmpty()) {
            //兼容: 没有requestDataEnc参数
            content = GsonProvider.getInstance().toJson(httpParams.objectParamsMap);
        }

        if (content != null) {
            OcftLogger.info("business Request:" + content);
            String requestDataEnc = RequestIdFactory.getInstance().encrypt(content);
            treeParams.put("requestDataEnc", requestDataEnc);

        }

        treeParams.put("encodeKey", ConfigManager.getInstance().getEncodeKey());
        // The secret is part of the signed string but is removed before sending, so it reaches the
        // server only through the sign.
        treeParams.put("secret", ConfigManager.getInstance().getAppId());
        String sign = SignUtils.sign(treeParams.toString());
        treeParams.put("sign", sign);
        treeParams.remove("secret");

        // The new params hold only the envelope, so the original plain params reach the server
        // only inside requestDataEnc. The multipart flag and the file params are copied over.
        HttpParams params = new HttpParams();
        // Form fields or a JSON body are used to match the type of the original request.
        if (!httpParams.isJsonType()) {
            params.put(treeParams);
        } else {
            String jsonString = GsonProvider.getInstance().toJson(treeParams);
            params.setParamsBody(new HttpParams.ParamsBody(jsonString, HttpParams.MEDIA_TYPE_JSON));
        }
        params.isMultipart(httpParams.isMultipart());

        if (httpParams.fileParamsMap != null && !httpParams.fileParamsMap.isEmpty()) {
            params.putFileParams(httpParams.fileParamsMap);
        }

        return params;

    }

    /**
     * The body stream is read once into a string, so each successful read returns a fresh
     * ResponseBody built from it. A non-empty resultObject is decrypted and swapped in as a JSON
     * object. A missing key or non-JSON plaintext returns the original text, and an IOException
     * returns the original body.
     */
    public ResponseBody decryptResponse(Request request, ResponseBody responseBody) {
        try {

            String bodyString = responseBody.string();
            try {
                JSONObject jo = new JSONObject(bodyString);
                String responseDataEnc = jo.getString("resultObject");
                if (!TextUtils.isEmpty(responseDataEnc)) {
                    String businessContent = decryptString(responseDataEnc);
                    OcftLogger.info("business response =" + businessContent);
                    JSONObject joBody = new JSONObject(businessContent);

                    jo.remove("resultObject");
                    jo.put("resultObject", joBody);

                    return ResponseBody.create(responseBody.contentType(), jo.toString());
                }
            } catch (JSONException e) {
                return ResponseBody.create(responseBody.contentType(), bodyString);

            }

            return ResponseBody.create(responseBody.contentType(), bodyString);

        } catch (IOException e) {
            return responseBody;
        }

    }

    /**
     * Delegates to RequestIdFactory, the same component that encrypted the request payload.
     */
    public String decryptString(String content) {
        return RequestIdFactory.getInstance().decrypt(content);
    }
}
