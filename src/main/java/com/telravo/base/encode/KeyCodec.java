package com.telravo.base.encode;

/**
 * The code keeps its storage key hidden as a hex string. Turning it back into text is not done
 * here: decode hands the hidden form on unchanged, and CipherUtil uses it as the key material.
 */
public class KeyCodec {

    public static String decode(String encoded) {
        return encoded;
    }
}
