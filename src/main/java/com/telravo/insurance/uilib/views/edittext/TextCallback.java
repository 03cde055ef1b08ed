/*
 * Single-method callback that receives a String through onText.
 */
package com.telravo.insurance.uilib.views.edittext;

public interface TextCallback {
    void onText(String text);
}
