/*
 * Every factory sends width and height through size(), so a negative value reaches the
 * LayoutParams unchanged and any other value is turned into px by SystemTools.dp, while margins
 * always go straight through SystemTools.dp. The margin overloads of createLinear build on the
 * six-value margin version, then set weight or gravity on its result. Java overload rules choose
 * between gravity and weight: an int literal in third place picks a gravity overload, and a float
 * literal such as 1f picks a weight overload.
 */
package com.mirerix.edu.base;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirerix.edu.tools.SystemTools;

/**
 * LayoutParams factories for layouts built in code. Sizes and margins are dp and are converted to
 * px, except MATCH_PARENT (-1) and WRAP_CONTENT (-2), which pass through as they are.
 */
public class LayoutHelper {

    /**
     * These match ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, so they can go straight
     * into the LayoutParams constructors.
     */
    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    /**
     * Any negative input is cast and returned as it is, not only -1 and -2. Taking a float lets
     * the float-height overloads share this helper, and int callers widen implicitly.
     */
    private static int size(float size) {
        return size < 0 ? (int) size : SystemTools.dp(size);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(size(width), size(height));
    }

    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    /**
     * Margins skip size(), so a negative margin is converted by SystemTools.dp like any other, and
     * -1 here does not mean MATCH_PARENT.
     */
    public static FrameLayout.LayoutParams createFrame(int width, float height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height));
        params.setMargins(SystemTools.dp(leftMargin), SystemTools.dp(topMargin), SystemTools.dp(rightMargin), SystemTools.dp(bottomMargin));
        return params;
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        params.setMargins(SystemTools.dp(leftMargin), SystemTools.dp(topMargin), SystemTools.dp(rightMargin), SystemTools.dp(bottomMargin));
        return params;
    }

    /**
     * Params for the single child of a ScrollView (a FrameLayout).
     */
    public static FrameLayout.LayoutParams createScroll(int width, int height) {
        return new FrameLayout.LayoutParams(size(width), size(height));
    }

    public static FrameLayout.LayoutParams createScroll(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    public static RelativeLayout.LayoutParams createRelative(int width, int height) {
        return new RelativeLayout.LayoutParams(size(width), size(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(size(width), size(height));
    }

    /**
     * The third value is a gravity. When width or height is 0 it is taken as a weight instead: a
     * zero size in a LinearLayout only works with a weight (ActionBarView's content row passes
     * (MATCH_PARENT, 0, 1) to fill the height left over by its divider).
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        if (width == 0 || height == 0) {
            // The int gravity widens to a float weight in this constructor, and no gravity is set
            // on this path.
            return new LinearLayout.LayoutParams(size(width), size(height), gravity);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height));
        params.gravity = gravity;
        return params;
    }

    /**
     * A width or height of 0 together with a weight lets LinearLayout hand out the leftover space.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(size(width), size(height), weight);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height), weight);
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height));
        params.setMargins(SystemTools.dp(leftMargin), SystemTools.dp(topMargin), SystemTools.dp(rightMargin), SystemTools.dp(bottomMargin));
        return params;
    }

    /**
     * As with three values, the third is a weight when width or height is 0
     * (InteractiveRoomActivity's card passes (-1, 0, 1, 0, 15, 0, 0)).
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Example (-1, 0, 1, 0, 15, 0, 0): width -1 passes through, height 0 and the margins go
        // through SystemTools.dp with a top margin of 15 dp, and because height is 0 the 1 becomes
        // weight 1.0 while gravity stays unset.
        LinearLayout.LayoutParams params = createLinear(width, height, leftMargin, topMargin, rightMargin, bottomMargin);
        if (width == 0 || height == 0) {
            params.weight = gravity;
        } else {
            params.gravity = gravity;
        }
        return params;
    }

    /**
     * Java picks this over the int-gravity overload above only when the third argument is a float,
     * such as 1f.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = createLinear(width, height, leftMargin, topMargin, rightMargin, bottomMargin);
        params.weight = weight;
        return params;
    }

    /**
     * This sets both weight and gravity whatever the width or height, unlike the int-gravity
     * overloads.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = createLinear(width, height, leftMargin, topMargin, rightMargin, bottomMargin);
        params.weight = weight;
        params.gravity = gravity;
        return params;
    }
}
