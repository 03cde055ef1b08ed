/*
 * Serializable holder for a group of images, with an image type, an index, a length and a list of
 * ImageDetail entries. Each entry carries image data or a path, GPS coordinates, an address and a
 * creation time, all as strings. Both classes are plain getters and setters that neither check nor
 * convert values.
 */
package com.telravo.rapairedoutside.sdk.web;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageDataH5 implements Serializable{
    private String imageType;
    private ArrayList<ImageDetail> imageDetailList;
    /**
     * index and length are stored as given. Nothing here checks them against the size of
     * imageDetailList.
     */
    private int index;
    private int length;

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public ArrayList<ImageDetail> getImageDetailList() {
        return imageDetailList;
    }

    public void setImageDetailList(ArrayList<ImageDetail> imageDetailList) {
        this.imageDetailList = imageDetailList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * ImageDetail is an inner class, not a static one. Each instance keeps a hidden reference to
     * its enclosing ImageDataH5, so creating one needs an outer instance. Java serialization of a
     * detail also writes that outer object.
     */
    public class ImageDetail implements Serializable{
        private String imageData;
        private String imagePath;
        private String attachGpsX;
        private String attachGpsY;
        private String attachAddr;
        private String createdDateMills;

        public String getImageData() {
            return imageData;
        }

        public void setImageData(String imageData) {
            this.imageData = imageData;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getAttachGpsX() {
            return attachGpsX;
        }

        public void setAttachGpsX(String attachGpsX) {
            this.attachGpsX = attachGpsX;
        }

        public String getAttachGpsY() {
            return attachGpsY;
        }

        public void setAttachGpsY(String attachGpsY) {
            this.attachGpsY = attachGpsY;
        }

        public String getAttachAddr() {
            return attachAddr;
        }

        public void setAttachAddr(String attachAddr) {
            this.attachAddr = attachAddr;
        }

        public String getCreatedDateMills() {
            return createdDateMills;
        }

        public void setCreatedDateMills(String createdDateMills) {
            this.createdDateMills = createdDateMills;
        }
    }
}
