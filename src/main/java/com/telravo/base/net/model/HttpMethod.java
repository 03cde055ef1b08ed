/*
 * The supported request methods; name() is used as the OkHttp method string.
 */
package com.telravo.base.net.model;

public enum HttpMethod {
    GET, POST
}
