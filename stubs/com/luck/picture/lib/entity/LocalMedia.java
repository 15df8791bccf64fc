/*
 * Stand-in for the PictureSelector library (com.luck.picture.lib); see PictureSelector of this
 * folder for why. One picked file.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
