// Stand-in for the unserved library CalendarView (com.haibin.calendarview): the vertical layout
// around a CalendarView, written from this app's calls. It has no collapse-to-week gesture, so
// the month is always shown expanded.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Always true: there is no collapsed (week) state. */
    public boolean isExpand() {
        return true;
    }

    public void expand() {
        // Already expanded: there is no collapsed state.
    }
}
