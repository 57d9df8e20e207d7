package com.mirerix.edu.ui.adapter;

import android.view.View;

import java.util.List;

/**
 * Unit preview pages: the same list-of-views pager as MyViewPagerAdapter.
 */
public class ViewUnitAdapter extends MyViewPagerAdapter {

    public ViewUnitAdapter(List<View> views) {
        super(views);
    }
}
