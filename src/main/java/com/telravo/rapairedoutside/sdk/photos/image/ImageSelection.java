package com.telravo.rapairedoutside.sdk.photos.image;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中的图片和已选图片的关系
 */

public class ImageSelection {
	private List<FileBase> selectedFiles = new ArrayList<>();
	private List<FileBase> pendingFiles = new ArrayList<>();

	public List<FileBase> getSelectedFiles() {
		return selectedFiles;
	}

	public void setSelectedFiles(List<FileBase> selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	public List<FileBase> getPendingFiles() {
		return pendingFiles;
	}

	public void setPendingFiles(List<FileBase> pendingFiles) {
		this.pendingFiles = pendingFiles;
	}

}
