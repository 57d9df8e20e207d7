package com.mirerix.edu.ui.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of the RecyclerView helpers shared by the live-room lists. Only the divider decoration is
 * used (LiveBroadCastActivity's user list).
 */
public class BaseRecyclerViewAdapter {

    /**
     * Draws the given drawable after every item: a strip of its intrinsic width on the right and
     * one of its intrinsic height below, so it separates items in horizontal, vertical and grid
     * lists. The drawable needs an intrinsic size (a shape with a size element).
     */
    public static class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
        private final Drawable mDivider;

        public DividerGridItemDecoration(Drawable divider) {
            mDivider = divider;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = child.getLeft() - params.leftMargin;
                int top = child.getTop() - params.topMargin;
                int right = child.getRight() + params.rightMargin;
                int bottom = child.getBottom() + params.bottomMargin;
                // Right strip, reaching down over the bottom strip so the corner is covered.
                mDivider.setBounds(right, top, right + mDivider.getIntrinsicWidth(), bottom + mDivider.getIntrinsicHeight());
                mDivider.draw(c);
                // Bottom strip.
                mDivider.setBounds(left, bottom, right, bottom + mDivider.getIntrinsicHeight());
                mDivider.draw(c);
            }
        }
    }
}
