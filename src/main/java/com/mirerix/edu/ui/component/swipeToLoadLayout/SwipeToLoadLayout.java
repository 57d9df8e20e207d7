/*
 * Lays out a list between an optional header above it and footer below it, shifting all three by
 * one vertical offset, and turns vertical drags into refresh or load-more. onInterceptTouchEvent
 * records where the finger went down and takes over the gesture once checkDragStart sees a pull
 * past the touch slop. onTouchEvent then moves the offset by half the finger's travel and, on
 * release, either starts the action through setRefreshing/setLoadingMore or springs back. While
 * refreshing or loading more, layoutChildren ignores dragOffset and pins the offset to the header
 * or footer height, and no new pull can begin.
 */
package com.mirerix.edu.ui.component.swipeToLoadLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;

/**
 * Pull-to-refresh and pull-up-to-load-more container. Its children are the list (id
 * swipe_target) and, optionally, a header (swipe_refresh_header) kept above the list and a footer
 * (swipe_load_more_footer) kept below it; pulling moves them into view.
 * <p>
 * Pulling down while the list is at its top, past the header height (64dp without a header),
 * starts a refresh; pulling up while the list is at its bottom and load more is enabled starts
 * loading more. setRefreshing(true) / setLoadingMore(true) start them from code. Starting calls
 * the listener; the header or footer stays shown until setRefreshing(false) /
 * setLoadingMore(false).
 */
public class SwipeToLoadLayout extends ViewGroup {

    /**
     * Found by id in onFinishInflate; any of the three may be null, and every use checks for that.
     */
    private View header;
    private View target;
    private View footer;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadMoreEnabled = true;

    /**
     * Minimum finger travel in pixels before a move counts as a pull; read once from the
     * platform's ViewConfiguration.
     */
    private final int touchSlop;
    private float downY;
    /**
     * 1 while pulling down, -1 while pulling up, 0 otherwise.
     */
    private int dragMode;
    /**
     * Shift of all children while pulling: positive moves them down to reveal the header, negative
     * moves them up to reveal the footer.
     */
    private int dragOffset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findViewById(R.id.swipe_refresh_header);
        target = findViewById(R.id.swipe_target);
        footer = findViewById(R.id.swipe_load_more_footer);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setRefreshing(boolean refresh) {
        // Only a false-to-true change calls the listener, so calling setRefreshing(true) while
        // already refreshing does not start a second refresh.
        boolean start = refresh && !refreshing;
        refreshing = refresh;
        // Any drag offset is dropped, so the layout snaps to the header height when starting, or
        // back to 0 when stopping.
        dragOffset = 0;
        layoutChildren();
        if (start && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadMore) {
        // Same false-to-true rule as setRefreshing; a repeated true does not call onLoadMore
        // again.
        boolean start = loadMore && !loadingMore;
        loadingMore = loadMore;
        dragOffset = 0;
        layoutChildren();
        if (start && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sizes this view itself. The list then gets exactly the padded area, so it fills
        // the layout, while the header and footer are measured against the parent specs with their
        // own layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == target) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The passed bounds are ignored; positions come from the measured size, the padding and
        // the current offset.
        layoutChildren();
    }

    private void layoutChildren() {
        int offset = dragOffset;
        // Refreshing is checked first, so if loadingMore is also true the header is the one shown.
        if (refreshing) {
            offset = header != null ? header.getMeasuredHeight() : 0;
        } else if (loadingMore) {
            offset = footer != null ? -footer.getMeasuredHeight() : 0;
        }
        int left = getPaddingLeft();
        // Example: no padding, height 1000, header 120 tall, refreshing: offset 120, so the header
        // spans 0..120, the list 120..1120 and the footer starts at 1120.
        int top = getPaddingTop() + offset;
        int bottom = getMeasuredHeight() - getPaddingBottom() + offset;
        if (header != null) {
            // The header's bottom edge sits on the list's top, so it is hidden above the content
            // at offset 0 and fully shown when the offset equals its height.
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), bottom);
        }
        if (footer != null) {
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
    }

    private int triggerDistance(View view) {
        // Falls back to 64dp when the view is absent or measured at zero height.
        return view != null && view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : SystemTools.dp(64);
    }

    /**
     * Decides from the distance moved since ACTION_DOWN whether a pull starts.
     */
    private boolean checkDragStart(float y) {
        // No new pull starts while refreshing or loading more. Once dragMode is set, this keeps
        // returning true until dragMode is reset on ACTION_DOWN or on release.
        if (dragMode == 0 && !refreshing && !loadingMore && target != null) {
            float dy = y - downY;
            // canScrollVertically(-1) false means the list is at its top, and (1) false means it
            // is at its bottom. With a slop of 8, a 10px move down at the top starts a pull-down;
            // a 10px move up at the bottom starts a pull-up only when load more is enabled.
            if (dy > touchSlop && !target.canScrollVertically(-1)) {
                dragMode = 1;
            } else if (dy < -touchSlop && loadMoreEnabled && !target.canScrollVertically(1)) {
                dragMode = -1;
            }
        }
        return dragMode != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = 0;
                // Returning false lets the child receive the touch; the layout only takes the
                // gesture over on a later move.
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev.getY());
            default:
                // For up, cancel and other actions, interception continues only if a pull already
                // began.
                return dragMode != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = 0;
                // Returning true keeps the rest of the gesture coming here when no child consumed
                // the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev.getY())) {
                    // Half the finger's distance, so the list lags behind the finger.
                    int offset = (int) ((ev.getY() - downY) / 2);
                    // Moving back past the starting point stops at 0 instead of revealing the
                    // opposite view. For example, a pull-down whose finger ends 20px above downY
                    // gives -10, which is clamped to 0.
                    dragOffset = dragMode > 0 ? Math.max(0, offset) : Math.min(0, offset);
                    layoutChildren();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state is copied and then cleared before deciding, so the spring-back layout
                // uses offset 0 and the next gesture starts fresh.
                int mode = dragMode;
                int offset = dragOffset;
                dragMode = 0;
                dragOffset = 0;
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                // Example: a 120px header needs an offset of at least 120, which is 240px of
                // finger travel. A cancel never triggers; it only springs back.
                if (up && mode > 0 && offset >= triggerDistance(header)) {
                    setRefreshing(true);
                } else if (up && mode < 0 && -offset >= triggerDistance(footer)) {
                    setLoadingMore(true);
                } else {
                    layoutChildren();
                }
                return true;
            default:
                return true;
        }
    }
}
