package com.telravo.rapairedoutside.sdk.folder.tree;

import com.telravo.rapairedoutside.sdk.photos.image.FileBase;

/** A row of the move-to-folder list: the album root or one of its folders. */
public class FolderTreeItem {
    private final FileBase file;
    private final boolean root;

    public FolderTreeItem(FileBase file, boolean root) {
        this.file = file;
        this.root = root;
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }

    public boolean isRoot() {
        return root;
    }
}
