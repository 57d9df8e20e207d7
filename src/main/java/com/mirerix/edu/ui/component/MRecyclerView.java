package com.mirerix.edu.ui.component;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that, after setMaxHeight(true), measures tall enough to show all its items, for
 * lists placed inside a scrolling parent.
 */
public class MRecyclerView extends RecyclerView {

    private boolean maxHeight;

    public MRecyclerView(Context context) {
        super(context);
    }

    public void setMaxHeight(boolean maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight) {
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
