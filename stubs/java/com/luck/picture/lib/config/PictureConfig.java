// Stand-in for the unserved library PictureSelector 2.x (com.luck.picture.lib): selection mode
// values, written from this app's calls.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** One item at a time. */
    public static final int SINGLE = 1;
}
