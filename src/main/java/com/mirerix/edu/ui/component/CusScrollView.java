package com.mirerix.edu.ui.component;

import android.content.Context;
import android.widget.ScrollView;

/**
 * ScrollView whose content, after setMaxHeight(true), is stretched to at least the scroll view's
 * own height, so a short page still fills the screen.
 */
public class CusScrollView extends ScrollView {

    public CusScrollView(Context context) {
        super(context);
    }

    public void setMaxHeight(boolean maxHeight) {
        setFillViewport(maxHeight);
    }
}
