/*
 * Has no members; its instances are passed as the options argument of CallAdapter.handle.
 */
package com.telravo.base.net.call;

public class CallOptions {
}
