/*
 * Builds touch-feedback background drawables in code. On API 21 and above each factory returns a
 * RippleDrawable with a translucent black ripple; below that it returns a StateListDrawable that
 * shows a translucent fill when pressed, focused or selected. The variants differ in what bounds
 * the ripple: nothing, a circle of a given dp radius, the view rectangle, or a rounded rectangle
 * filled with a caller's color. The mask-using factories set the shared maskPaint to opaque white,
 * and their masks read it whenever they draw.
 */
package com.mirerix.edu.base;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.StateSet;

import androidx.annotation.NonNull;

import com.mirerix.edu.tools.SystemTools;

public class Theme {

    /**
     * One Paint is shared by every mask drawable built here. Each factory sets it to the same
     * white, so changing its color in one place would alter every mask already handed out.
     */
    private final static Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static final int color333 = 0xff333333;
    public static final int colorBEBEBE = 0xffBEBEBE;

    /**
     * With no content and no mask, the ripple is unbounded and may spread past the view's edges.
     */
    public static Drawable createSelectorNoLimitDrawable() {
        if (Build.VERSION.SDK_INT >= 21) {
            // A single wildcard state gives the ripple the same color in every view state.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            StateSet.WILD_CARD
                    },
                    new int[]{
                            0x10000000
                    }
            );
            return new RippleDrawable(colorStateList, null, null);
        } else {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x0f000000));
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(0x0f000000));
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0x0f000000));
            // Added last because StateListDrawable uses the first matching entry; placed earlier,
            // this catch-all would hide the pressed, focused and selected fills.
            stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));
            return stateListDrawable;
        }
    }

    public static Drawable createBarSelectorDrawable() {
        // Uses a default circle radius of 20 dp.
        return createBarSelectorDrawable(20);
    }

    /**
     * radius is in dp and is converted by SystemTools.dp on every draw. The circle is centred on
     * the bounds and may extend past them when the radius is larger than half the view.
     */
    public static Drawable createBarSelectorDrawable(int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This also changes the shared paint seen by masks built earlier.
            maskPaint.setColor(0xffffffff);
            Drawable drawable = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    Rect rect = getBounds();
                    canvas.drawCircle(rect.centerX(), rect.centerY(), SystemTools.dp(radius), maskPaint);
                }

                @Override
                public void setAlpha(int alpha) {

                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {

                }

                @Override
                public int getOpacity() {
                    return 0;
                }
            };
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            StateSet.WILD_CARD
                    },
                    new int[]{
                            0x10000000
                    }
            );
            // Passed as the mask rather than the content, so the circle limits where the ripple
            // shows but is never drawn itself.
            return new RippleDrawable(colorStateList, null, drawable);
        } else {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x0f000000));
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(0x0f000000));
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0x0f000000));
            stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));
            return stateListDrawable;
        }
    }

    /**
     * The white rectangle is passed as content, so the view gets an opaque white background under
     * the ripple. This matches the white default state used below API 21.
     */
    public static Drawable createSelectorRectDrawable() {
        if (Build.VERSION.SDK_INT >= 21) {
            maskPaint.setColor(0xffffffff);
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            StateSet.WILD_CARD
                    },
                    new int[]{
                            0x10000000
                    }
            );
            Drawable drawable = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    canvas.drawRect(getBounds(), maskPaint);
                }

                @Override
                public void setAlpha(int alpha) {

                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {

                }

                @Override
                public int getOpacity() {
                    return 0;
                }
            };
            return new RippleDrawable(colorStateList, drawable, null);
        } else {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x0f000000));
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(0x0f000000));
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0x0f000000));
            stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(0xffffffff));
            return stateListDrawable;
        }
    }

    /**
     * Radii are in dp, in the order top-left, top-right, bottom-right, bottom-left. Each is
     * written to both the x and y slots of the eight-value array that RoundRectShape expects; for
     * example, topLeftRadius 8 fills radius[0] and radius[1] with dp(8).
     */
    public static Drawable createSelectorRectFDrawable(int topLeftRadius, int topRightRadius, int rightBottomRadius, int leftBottonRadius, int defaultColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            maskPaint.setColor(0xffffffff);
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            StateSet.WILD_CARD
                    },
                    new int[]{
                            0x10000000
                    }
            );
            float[] radius = new float[8];
            radius[0] = radius[1] = SystemTools.dp((float) topLeftRadius);
            radius[2] = radius[3] = SystemTools.dp((float) topRightRadius);
            radius[4] = radius[5] = SystemTools.dp((float) rightBottomRadius);
            radius[6] = radius[7] = SystemTools.dp((float) leftBottonRadius);
            RoundRectShape roundRectShape = new RoundRectShape(radius, null, null);

            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(defaultColor);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

            // With no mask, the content's rounded outline also bounds the ripple, and the shape is
            // drawn in defaultColor.
            return new RippleDrawable(colorStateList, shapeDrawable, null);
        } else {
            float[] radius = new float[8];
            radius[0] = radius[1] = SystemTools.dp((float) topLeftRadius);
            radius[2] = radius[3] = SystemTools.dp((float) topRightRadius);
            radius[4] = radius[5] = SystemTools.dp((float) rightBottomRadius);
            radius[6] = radius[7] = SystemTools.dp((float) leftBottonRadius);
            RoundRectShape roundRectShape = new RoundRectShape(radius, null, null);

            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            // Below API 21 the pressed look is a translucent black rounded fill rather than a
            // ripple.
            shapeDrawable.getPaint().setColor(0x0f000000);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // The same ShapeDrawable instance serves the pressed, focused and selected states.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, shapeDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, shapeDrawable);

            // A second shape is needed because the default state needs its own paint color,
            // defaultColor, separate from the pressed fill.
            float[] r = new float[8];
            r[0] = r[1] = SystemTools.dp((float) topLeftRadius);
            r[2] = r[3] = SystemTools.dp((float) topRightRadius);
            r[4] = r[5] = SystemTools.dp((float) rightBottomRadius);
            r[6] = r[7] = SystemTools.dp((float) leftBottonRadius);
            RoundRectShape rr = new RoundRectShape(r, null, null);

            ShapeDrawable sd = new ShapeDrawable(rr);
            sd.getPaint().setColor(defaultColor);
            sd.getPaint().setStyle(Paint.Style.FILL);
            // Added last so it acts as the default when no pressed, focused or selected entry
            // matches.
            stateListDrawable.addState(StateSet.WILD_CARD, sd);
            return stateListDrawable;
        }
    }

}
