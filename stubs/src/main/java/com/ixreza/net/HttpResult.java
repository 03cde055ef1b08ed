package com.ixreza.net;

/** Stand-in for the monitoring agent's HTTP result: the body of a successful answer, else null. */
public class HttpResult {
    public byte[] body;
}
