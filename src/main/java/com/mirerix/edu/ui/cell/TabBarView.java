/*
 * Builds a bottom tab bar of four equal-width items laid over a white strip with rounded top
 * corners, and reports taps by index. Each ItemView handles raw touches itself and calls its own
 * per-item callback when the finger lifts. That callback first marks the item selected through
 * curSelected, then forwards the index to the single OnTabItemClickListener. Selection state lives
 * in each item, and curSelected keeps at most one of them showing its selected icon. The
 * constructor selects nothing, so callers pick the starting tab with curSelected.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;

public class TabBarView extends FrameLayout {

    /**
     * Receives the position, 0 to 3, of a tapped tab after that tab has already been drawn as
     * selected.
     */
    public interface OnTabItemClickListener {

        void onItem(int index);
    }

    /**
     * Per-item callback that an ItemView fires on ACTION_UP; the bar gives each item its own
     * instance that knows that item's index.
     */
    public interface OnItemClickListener {

        void onClick();
    }

    private OnTabItemClickListener onTabItemClickListener;

    /**
     * Slots are filled in constructor order, so an array index equals the value passed to onItem
     * and to curSelected.
     */
    private ItemView[] itemViews = new ItemView[4];

    /**
     * Shared by all four items: set by whichever item sees ACTION_DOWN and cleared on ACTION_UP
     * just before that item's callback runs; each callback returns early while it is set.
     */
    private boolean isClicking;

    public TabBarView(Context context) {
        super(context);

        setBackgroundColor(0);

        FrameLayout container = new FrameLayout(context);

        GradientDrawable tabGradientDrawable = new GradientDrawable();
        tabGradientDrawable.setColor(0xffffffff);
        tabGradientDrawable.setStroke(1, 0xffcccccc);
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners get the 20dp rounding and the bottom edge stays square.
        tabGradientDrawable.setCornerRadii(new float[]{SystemTools.dp(20), SystemTools.dp(20), SystemTools.dp(20), SystemTools.dp(20), 0, 0, 0, 0});
        container.setBackground(tabGradientDrawable);

        LayoutParams layoutParams = LayoutHelper.createFrame(-1, 48, Gravity.BOTTOM);
        addView(container, layoutParams);

        // The item row is added to this view as a sibling layered over the strip, not inside it,
        // so the items are not bounded by the strip's height.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundColor(0);
        LinearLayout.LayoutParams layoutParams1 = LayoutHelper.createLinear(-1, -2);
        addView(linearLayout, layoutParams1);

        ItemView classes = new ItemView(context, "班级", R.mipmap.ic_class, R.mipmap.ic_class_select);
        classes.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick() {

                if (isClicking) {
                    return;
                }

                // Selection is updated before the listener is told, so a listener that reads the
                // bar already sees the new tab highlighted.
                curSelected(0);

                if (onTabItemClickListener != null) {
                    onTabItemClickListener.onItem(0);
                }
            }
        });

        // Width 0 with weight 1 gives each of the four items a quarter of the row; a fresh params
        // object is built for every item.
        LinearLayout.LayoutParams layoutParams11 = LayoutHelper.createLinear(0, -2, 1, Gravity.BOTTOM);
        linearLayout.addView(classes, layoutParams11);
        itemViews[0] = classes;

        ItemView commodity = new ItemView(context, "发现", R.mipmap.ic_find, R.mipmap.ic_find_select);
        commodity.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick() {

                if (isClicking) {
                    return;
                }

                curSelected(1);

                if (onTabItemClickListener != null) {
                    onTabItemClickListener.onItem(1);
                }
            }
        });

        layoutParams11 = LayoutHelper.createLinear(0, -2, 1, Gravity.BOTTOM);
        linearLayout.addView(commodity, layoutParams11);
        itemViews[1] = commodity;

        ItemView learn = new ItemView(context, "学情", R.mipmap.ic_learn, R.mipmap.ic_learn_select);
        learn.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick() {

                if (isClicking) {
                    return;
                }

                curSelected(2);

                if (onTabItemClickListener != null) {
                    onTabItemClickListener.onItem(2);
                }
            }
        });

        layoutParams11 = LayoutHelper.createLinear(0, -2, 1, Gravity.BOTTOM);
        linearLayout.addView(learn, layoutParams11);
        itemViews[2] = learn;

        ItemView me = new ItemView(context, "我的", R.mipmap.ic_me, R.mipmap.ic_me_select);
        me.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick() {

                if (isClicking) {
                    return;
                }

                curSelected(3);

                if (onTabItemClickListener != null) {
                    onTabItemClickListener.onItem(3);
                }
            }
        });

        layoutParams11 = LayoutHelper.createLinear(0, -2, 1, Gravity.BOTTOM);
        linearLayout.addView(me, layoutParams11);
        itemViews[3] = me;

    }

    /**
     * Only one listener is held, and a later call replaces it; with null, taps still change the
     * selection but no index is reported.
     */
    public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener) {
        this.onTabItemClickListener = onTabItemClickListener;
    }

    /**
     * 隐藏index标记
     * */
    public void setIndexGone(int index) {
        // Indices at or beyond the array length are ignored; a GONE item takes no room, so the
        // remaining weighted items widen to share its space.
        if (itemViews!=null && itemViews.length>index)
            itemViews[index].setVisibility(GONE);
    }

    /**
     * Selects the item at index and clears every other selected item, leaving unselected ones
     * alone. With item 0 selected, curSelected(2) clears 0 and selects 2, while 1 and 3 are not
     * touched. An index outside 0 to 3 selects nothing and clears any current selection, and any
     * exception is logged rather than thrown.
     */
    public void curSelected(int index) {

        try {
            for (int i = 0; i < itemViews.length; i++) {
                if (itemViews[i] != null) {

                    if (i != index) {
                        if (itemViews[i].isSelected()) {
                            itemViews[i].setSelectStyle(false);
                        }
                    } else {
                        itemViews[i].setSelectStyle(true);
                    }

                }
            }
        } catch (Exception exception) {
            Logger.e("tabView", exception);
        }

    }

    /**
     * One tab: a vertical icon-and-label column pinned to the bottom, plus a separate selected
     * icon in the same frame that takes the column's place when selected.
     */
    private class ItemView extends FrameLayout {

        private final ImageView icon;

        private final ImageView selectIcon;

        private final LinearLayout container;

        private final TextView textView;

        private OnItemClickListener onItemClickListener;

        private int defaultRes;

        private int selectRes;

        /**
         * Own selection flag, returned by the isSelected override instead of View's built-in
         * selected state; curSelected reads it to decide which items to clear.
         */
        private boolean isSelected;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public boolean isSelected() {
            return isSelected;
        }

        public ItemView(Context context, String title, int defaultRes, int selectRes) {
            super(context);

            container = new LinearLayout(context);
            container.setPadding(0, SystemTools.dp(5), 0, SystemTools.dp(5));
            container.setOrientation(LinearLayout.VERTICAL);
            LayoutParams layoutParams = LayoutHelper.createFrame(-2, 48, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            addView(container, layoutParams);

            icon = new ImageView(context);
            icon.setImageResource(defaultRes);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams layoutParams1 = LayoutHelper.createLinear(22, 22, 1);
            container.addView(icon, layoutParams1);

            this.defaultRes = defaultRes;
            this.selectRes = selectRes;

            textView = new TextView(context);
            textView.setText(title);
            textView.setTextSize(11);
            textView.setTextColor(0xff666666);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            layoutParams1 = LayoutHelper.createLinear(-2, -2, 1, 0, 3, 0, 0);
            container.addView(textView, layoutParams1);

            selectIcon = new ImageView(context);
            // Stays hidden until setSelectStyle(true); INVISIBLE rather than GONE keeps its space
            // measured, so the item's size does not change when the selection flips.
            selectIcon.setVisibility(INVISIBLE);
            selectIcon.setImageResource(selectRes);
            selectIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            layoutParams = LayoutHelper.createFrame(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 6);
            addView(selectIcon, layoutParams);

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Returning true below consumes ACTION_DOWN, which is what makes Android deliver the
            // later ACTION_UP to this view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isClicking = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Cleared before the callback, so the handler's guard passes for this same touch.
                isClicking = false;

                // The callback fires on any ACTION_UP, wherever the finger was lifted.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick();
                }
            }

            return true;
        }

        /**
         * Selected hides both the label and the default icon and shows only the selected icon;
         * INVISIBLE keeps their space, so the item's height stays fixed.
         */
        public void setSelectStyle(boolean selected) {
            isSelected = selected;

            textView.setVisibility(selected ? INVISIBLE : VISIBLE);
            icon.setVisibility(selected ? INVISIBLE : VISIBLE);
            selectIcon.setVisibility(selected ? VISIBLE : INVISIBLE);
        }

        /**
         * The values go straight into the icon's layout params, so they are raw pixels with no dp
         * conversion.
         */
        public void setImgSize(int w, int h) {
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            layoutParams.height = h;
            layoutParams.width = w;
            icon.setLayoutParams(layoutParams);
        }
    }
}
