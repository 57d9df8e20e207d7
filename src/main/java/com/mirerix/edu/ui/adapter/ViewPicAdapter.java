package com.mirerix.edu.ui.adapter;

import android.view.View;

import java.util.List;

/**
 * Picture-book pages: the same list-of-views pager as MyViewPagerAdapter.
 */
public class ViewPicAdapter extends MyViewPagerAdapter {

    public ViewPicAdapter(List<View> views) {
        super(views);
    }
}
