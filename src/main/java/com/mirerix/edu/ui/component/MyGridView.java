package com.mirerix.edu.ui.component;

import android.content.Context;
import android.widget.GridView;

/**
 * GridView for use inside a scrolling parent: it measures tall enough to show every row, so it
 * never scrolls itself.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
