package com.telravo.base.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    /** Closes quietly; null is ignored. */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do for a stream that fails to close
        }
    }
}
