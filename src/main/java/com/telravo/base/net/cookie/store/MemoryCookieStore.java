/*
 * Keeps cookies per exact host name; both methods are synchronized on this store. Saving replaces
 * any cookie with the same name, domain and path. Loading prunes expired cookies and returns a new
 * list of those that match the URL.
 */
package com.telravo.base.net.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 内存中的cookie，按host保存；同名同域同路径的cookie被新值替换，过期的不再发送
 */
public class MemoryCookieStore {

    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        // Keyed by url.host(), so a cookie that one host sets for a parent domain is not offered
        // to sibling hosts.
        List<Cookie> saved = cookies.get(url.host());
        if (saved == null) {
            saved = new ArrayList<>();
            cookies.put(url.host(), saved);
        }
        for (Cookie cookie : newCookies) {
            Iterator<Cookie> it = saved.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            // A replaced cookie is appended at the end rather than kept in its old place.
            saved.add(cookie);
        }
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> saved = cookies.get(url.host());
        if (saved != null) {
            Iterator<Cookie> it = saved.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                // Expired cookies are removed only here, during a load for that host.
                if (cookie.expiresAt() < System.currentTimeMillis()) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
