/*
 * Holds one album entry's name, path and modification time, plus two mutable flags for whether it
 * is a directory and whether it is chosen; instances sort by lastModified through compareTo.
 */
package com.telravo.rapairedoutside.sdk.photos.image;

/**
 * A file or folder of the album. The natural order is by last-modified time, oldest first.
 */
public class FileBase implements Comparable<FileBase> {
    private final String name;
    private final String path;
    private final long lastModified;
    private boolean directory;
    private boolean choosed;

    public FileBase(String name, String path, long lastModified) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    @Override
    public int compareTo(FileBase other) {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause; for example, 100 against 200 gives a negative result, so the older entry sorts
        // first.
        return Long.compare(lastModified, other.lastModified);
    }
}
