/*
 * Splits one folder's contents into a list of files and a list of subfolders. Both lists start
 * empty, and the getters return the live lists.
 */
package com.telravo.rapairedoutside.sdk.photos.image;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前文件夹中的子文件夹和图片
 */

public class ImageSelection {
	private List<FileBase> files = new ArrayList<>();
	private List<FileBase> folders = new ArrayList<>();

	public List<FileBase> getFiles() {
		return files;
	}

	public void setFiles(List<FileBase> files) {
		this.files = files;
	}

	public List<FileBase> getFolders() {
		return folders;
	}

	public void setFolders(List<FileBase> folders) {
		this.folders = folders;
	}

}
