package com.mirerix.edu.ui.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of correction/dubbing views: the same list-of-views pager as MyViewPagerAdapter.
 */
public class ViewAdapter extends MyViewPagerAdapter {

    public ViewAdapter(List<View> views) {
        super(views);
    }
}
