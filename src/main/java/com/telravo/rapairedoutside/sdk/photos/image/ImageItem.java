/*
 * Holds one image's title, storage path, URL and thumbnail path as mutable fields with getters and
 * setters, and does no validation.
 */
package com.telravo.rapairedoutside.sdk.photos.image;

/**
 * 图片实体类
 */

public class ImageItem {
	/**
	 * Package access, so classes in this package can also set these fields directly without the
	 * setters.
	 */
	String title;
	String path;
	String url;
	String thumbPath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}


}
