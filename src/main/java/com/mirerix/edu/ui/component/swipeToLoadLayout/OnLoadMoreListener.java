package com.mirerix.edu.ui.component.swipeToLoadLayout;

/**
 * Called by SwipeToLoadLayout when loading more starts (pulled up at the bottom of the list, or
 * setLoadingMore(true)).
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
