// Stand-in for the unserved library PictureSelector 2.x (com.luck.picture.lib): one picked item,
// written from this app's calls. This stand-in neither crops nor compresses, so the cut and
// compress paths are the picked file's own path.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return path;
    }

    public String getCompressPath() {
        return path;
    }
}
