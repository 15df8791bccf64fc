/*
 * Stand-in for the PictureSelector library (com.luck.picture.lib); see PictureSelector of this
 * folder for why. The kinds of media the system picker may offer.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    /**
     * The library returns an int code here; this gives MIME patterns for the system picker
     * instead.
     */
    public static String[] ofAll() {
        return new String[]{"image/*", "video/*"};
    }
}
