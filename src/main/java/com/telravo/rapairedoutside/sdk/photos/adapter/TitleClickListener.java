/*
 * Marker type with no methods; PhotoLocalAdapter only stores it.
 */
package com.telravo.rapairedoutside.sdk.photos.adapter;

public interface TitleClickListener {
}
