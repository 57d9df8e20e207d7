/*
 * Shows one text tab per page of a ViewPager's adapter in a horizontally scrolling row.
 * setViewPager builds the tabs and links them both ways: a tap calls setCurrentItem, and the
 * pager's page-change callback calls select. select recolours the tabs, scrolls the chosen one
 * toward the centre and stores its index in current. onDraw reads current to draw a 2dp bar under
 * that tab.
 */
package com.mirerix.edu.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;

/**
 * Horizontally scrolling row of category tabs bound to a ViewPager: one tab per page title, a tap
 * selects the page, and the current page's tab is coloured, underlined and scrolled into view.
 */
public class CategoryTabStrip extends HorizontalScrollView {

    private static final int COLOR_SELECTED = 0xff6699f8;
    private static final int COLOR_NORMAL = 0xff666666;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * Kept so that tab taps can switch pages.
     */
    private ViewPager pager;
    /**
     * Index of the selected tab, which onDraw reads. It starts at 0.
     */
    private int current;

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets onDraw run, so the indicator bar is drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    /**
     * The pager must already have its adapter. The tabs are built from it once, so a changed page
     * count needs another call.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Drops the tabs of an earlier call before the new ones are built.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(SystemTools.dp(15), 0, SystemTools.dp(15), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The page already showing gets no onPageSelected, so it is selected here directly.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab. With a 400px strip, a tab at left 500 and 100 wide gives 500 - 150
            // = 350, so it sits at 150–250 on screen. Values out of range, such as negatives for
            // the first tabs, are held in range by the scroll view.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // Redraws so that onDraw moves the bar to the new current tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(current);
        if (tab != null) {
            // Coordinates are in the scrolled content, so the bar moves with its tab.
            canvas.drawRect(tab.getLeft(), getHeight() - SystemTools.dp(2), tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
