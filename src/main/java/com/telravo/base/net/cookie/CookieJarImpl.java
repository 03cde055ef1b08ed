/*
 * Connects OkHttp cookie handling to an in-memory store. OkHttp hands received cookies to
 * saveFromResponse and asks loadForRequest for the cookies to attach to each request.
 */
package com.telravo.base.net.cookie;

import com.telravo.base.net.cookie.store.MemoryCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 把响应的cookie存入 cookieStore，并随之后的请求发送
 */
public class CookieJarImpl implements CookieJar {

    /**
     * The store is held by reference, so everything that shares it sees the same cookies.
     */
    private final MemoryCookieStore cookieStore;

    public CookieJarImpl(MemoryCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.saveCookie(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.loadCookie(url);
    }
}
