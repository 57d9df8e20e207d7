package com.mirerix.edu.ui.component;

import android.content.Context;
import android.view.View;

/**
 * 分割线: a light grey line across the width, 1px high unless setHeight changes it. Fixed layout
 * heights win over it; WRAP_CONTENT takes it.
 */
public class DivLinView extends View {

    private int height = 1;

    public DivLinView(Context context) {
        super(context);
        setBackgroundColor(0xffeeeeee);
    }

    /**
     * Height in px used when the layout height is WRAP_CONTENT.
     */
    public void setHeight(int height) {
        this.height = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
