/*
 * Clips the ImageView's normal drawing to a rounded rectangle whose four corner radii are set in
 * dp.
 */
package com.mirerix.edu.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import com.mirerix.edu.tools.SystemTools;

/**
 * ImageView clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {

    /**
     * Holds two values per corner, x then y. Both get the same value, so every corner is a
     * circular arc.
     */
    private final float[] radii = new float[8];
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    /**
     * Corner radii in dp, in the order top-left, top-right, bottom-right, bottom-left.
     */
    public void setCornerRadiiDP(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] values = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            // For example, setCornerRadiiDP(8, 8, 0, 0) rounds only the top corners.
            radii[2 * i] = radii[2 * i + 1] = SystemTools.dp(values[i]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw from the current size, so the clip follows resizing and also
        // covers the padding area.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restores the canvas so the clip does not affect drawing after this view's content.
        canvas.restoreToCount(save);
    }
}
