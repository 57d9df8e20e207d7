package com.mirerix.edu.ui.activities.imageswitcher;

import android.content.Context;
import android.widget.ImageView;

/**
 * One page of the photo gallery: the picture scaled to fit the page, centred.
 */
public class MyImageView extends ImageView {

    /**
     * imageWidth and imageHeight are the picture's size (0, 0 when it failed to load); the
     * picture is fitted into the view's bounds whatever its size.
     */
    public MyImageView(Context context, int imageWidth, int imageHeight) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
