package com.telravo.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File and folder helpers for photos. */
public class FileUtil {

    /** The folder at path, created when missing; null when it cannot be made. */
    public static File getOrCreateDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /** The app's own folder of that name (under its external files, else its internal files). */
    public static File getOrCreateDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File dir = getOrCreateDir(new File(base != null ? base : context.getFilesDir(), name).getPath());
        return dir != null ? dir : getOrCreateDir(new File(context.getFilesDir(), name).getPath());
    }

    /** True when path is a folder, creating it if needed. */
    public static boolean checkPath(String path) {
        return getOrCreateDir(path) != null;
    }

    public static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return data;
        } finally {
            IoUtil.close(in);
        }
    }

    public static void writeBytes(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            IoUtil.close(out);
        }
    }

    public static void copyFile(String src, String dst) throws IOException {
        writeBytes(new File(dst), readBytes(new File(src)));
    }
}
