package com.ixreza.agent.android.comm.transfer;

import com.ixreza.agent.android.util.RequestSerializer;

/** Answer of the collector; its string form is its JSON. */
public class SDKResponseBean {
    public int mStatusCode;
    /** How many uploads the collector holds for the upload's key. */
    public int mReceived;

    @Override
    public String toString() {
        return RequestSerializer.toJson(this);
    }
}
