/*
 * Derives the string key under which a request's cached response is stored.
 */
package com.telravo.base.net.cache.key;

import com.telravo.base.net.request.base.Request;

public interface CacheKeyStrategy {
    String generateKey(Request request);
}
