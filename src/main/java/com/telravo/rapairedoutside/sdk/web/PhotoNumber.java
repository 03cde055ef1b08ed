package com.telravo.rapairedoutside.sdk.web;

import java.util.ArrayList;

/**
 * Sent by H5 to the camera and album handlers: how many photos may still be chosen, and the paths
 * already chosen.
 */
public class PhotoNumber {
    private int remainNum;
    private ArrayList<String> nameList;

    public int getRemainNum() {
        return remainNum;
    }

    public ArrayList<String> getNameList() {
        return nameList;
    }
}
