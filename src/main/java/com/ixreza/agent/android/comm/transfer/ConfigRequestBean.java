package com.ixreza.agent.android.comm.transfer;

/** Body of a config request; the collector tells the app apart by the request header. */
public class ConfigRequestBean {
}
