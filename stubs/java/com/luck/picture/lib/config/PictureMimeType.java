// Stand-in for the unserved library PictureSelector 2.x (com.luck.picture.lib): the kinds of
// media openGallery takes, written from this app's calls.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
