// Stand-in for the unserved library Banner 1.4 (com.youth.banner): how Banner gets each page's
// view and image, written from this app's calls.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    /** Loads the image given to Banner.setImages into the page's view. */
    void displayImage(Context context, Object path, T imageView);

    /** The page's view; null lets Banner use a plain ImageView. */
    T createImageView(Context context);
}
