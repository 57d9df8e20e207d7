package com.mirerix.edu.ui.component;

import android.content.Context;
import android.widget.GridView;

/**
 * Grid shown in full inside a scrolling parent: it measures tall enough for every row and never
 * scrolls itself.
 */
public class SodukuGridView extends GridView {

    public SodukuGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
