package com.mirerix.edu.ui.component.swipeToLoadLayout;

/**
 * Called by SwipeToLoadLayout when a refresh starts (pulled down past the header, or
 * setRefreshing(true)).
 */
public interface OnRefreshListener {
    void onRefresh();
}
