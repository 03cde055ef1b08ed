package com.pingan.papush.push;

/**
 * Listener type of the public API (PushManager.setUrlNotFoundListener is a no-op).
 */
public interface UrlNotFoundListener {
}
