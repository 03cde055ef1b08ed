/*
 * Choices for how a request combines stored responses with the network; CachePolicy reads the mode
 * from the request.
 */
package com.telravo.base.net.cache;

public enum CacheMode {
    /** 不使用缓存 */
    NO_CACHE,
    /** 按HTTP协议：带上缓存的ETag请求，服务器返回304时使用缓存 */
    DEFAULT,
    /** 先请求网络，失败后读取缓存 */
    REQUEST_FAILED_READ_CACHE,
    /** 有缓存时只用缓存，没有缓存才请求网络 */
    IF_NONE_CACHE_REQUEST,
    /** 先返回缓存，再请求网络 */
    FIRST_CACHE_THEN_REQUEST
}
