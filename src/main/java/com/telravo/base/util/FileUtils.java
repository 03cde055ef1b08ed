/*
 * Thin folder helpers over java.io.File, each reporting success as a boolean.
 */
package com.telravo.base.util;

import java.io.File;

/** Album folder operations. */
public class FileUtils {

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Stops at the first child that fails to delete and returns false; what was
                // already removed stays gone. On a plain file path, listFiles is null and only
                // that file is deleted.
                if (child.isDirectory() ? !deleteDirectory(child.getPath()) : !child.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static boolean createDirectory(String path) {
        return FileUtil.checkPath(path);
    }
}
