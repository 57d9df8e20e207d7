package com.mirerix.edu.ui.component;

import android.content.Context;

/**
 * Circular avatar whose border colour and width (px) are set from code.
 */
public class CircleImgView extends CircleImageView {

    public CircleImgView(Context context) {
        super(context);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }
}
