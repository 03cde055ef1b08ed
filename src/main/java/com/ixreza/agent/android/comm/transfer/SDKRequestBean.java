package com.ixreza.agent.android.comm.transfer;

import com.google.gson.JsonObject;
import com.ixreza.agent.android.util.RequestSerializer;

/** Envelope of a request to the collector; its string form is its JSON. */
public class SDKRequestBean {
    public SDKProtoHeaderBean mSdkProtoHeader;
    public ConfigRequestBean mConfigRequest;
    /** Upload data records: {"d": [record, ...]}, merged into one record before upload. */
    public JsonObject mUdr;

    @Override
    public String toString() {
        return RequestSerializer.toJson(this);
    }
}
