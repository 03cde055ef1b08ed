package com.telravo.repairedoutside.http;

/**
 * The API server's answer: resultCode ("0000" is success), resultMsg and resultObject.
 */
public class Model<T> {
    private String resultCode;
    private String resultMsg;
    private T resultObject;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public T getResultObject() {
        return resultObject;
    }
}
