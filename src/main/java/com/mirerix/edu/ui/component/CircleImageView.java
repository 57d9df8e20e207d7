/*
 * Draws the drawable as a circle by filling a circle with a BitmapShader that is scaled to cover
 * it and centred on it. It then strokes an optional border inside the same circle. toBitmap
 * supplies the bitmap: a BitmapDrawable's own bitmap, or any other drawable rendered into a reused
 * buffer. super.onDraw is never called, so ImageView's scaleType and image matrix have no effect
 * here.
 */
package com.mirerix.edu.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable centre-cropped into the largest circle that fits, with an
 * optional border ring (borderWidth px, borderColor) drawn over its edge.
 */
public class CircleImageView extends ImageView {

    protected int borderColor = 0xffffffff;
    /**
     * Border width in px. A value of 0 draws no border.
     */
    protected int borderWidth;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and set again each time from the current sizes.
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Drawables other than BitmapDrawable (Glide transitions, colours) are rendered into this.
     */
    private Bitmap renderBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        Drawable drawable = getDrawable();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // The circle fits the smaller side of the padded content area and is centred in it.
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap != null) {
            // Scales the bitmap so it covers the circle. A 200x100 bitmap in a 100px circle gives
            // max(0.5, 1) = 1, which keeps 200x100 and cuts off the sides.
            float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            // Moves the scaled bitmap's centre onto the circle's centre.
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, bitmapPaint);
        }
        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke straddles its path, so the path sits half a width inside the edge. Radius
            // 50 and width 4 give a path at 48, with ink from 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a colour reporting -1, takes the content size
        // instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // The buffer is reallocated only when the needed size changes.
        if (renderBitmap == null || renderBitmap.getWidth() != w || renderBitmap.getHeight() != h) {
            renderBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // Cleared to transparent so the previous frame does not show through.
        renderBitmap.eraseColor(0);
        // The drawable's bounds are put back afterwards, because ImageView lays the drawable out
        // with them.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(renderBitmap));
        drawable.setBounds(bounds);
        return renderBitmap;
    }
}
