/*
 * Shows a rounded card with two tab labels above two stacked recycler lists, one for recent
 * courses and one for all courses. Clicking a tab moves the blue background and white text to that
 * label and greys the other. It then shows its own list, hides the other, and calls the optional
 * listener's onRecent or onAll. Each list has its own ClassCourseAdapter, filled through
 * setRecentData and setAllData. setOnItemClickListener gives both adapters the same item listener.
 * The recent tab starts selected and the all-courses list starts hidden.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.model.Course;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.ClassCourseAdapter;
import com.mirerix.edu.ui.component.MRecyclerView;

import java.util.List;

public class CourseListContentView extends CardView {
    private final TextView leftBtn;
    private final TextView rightBtn;
    private final MRecyclerView recyclerView;
    private final MRecyclerView allrecyclerView;
    private final ClassCourseAdapter allAdapter;
    private final ClassCourseAdapter recentAdapter;
    private List<Course> recentList;
    private List<Course> allCourseList;
    /**
     * Optional and may stay null. Both tab handlers check it before calling.
     */
    private OnCourseListContentListener onCourseListContentListener;

    public void setOnCourseListContentListener(OnCourseListContentListener onCourseListContentListener) {
        this.onCourseListContentListener = onCourseListContentListener;
    }

    public CourseListContentView(Context context) {
        super(context);
        setContentPadding(SystemTools.dp(10),0,SystemTools.dp(10),0);
        setRadius(SystemTools.dp(17));
        setPreventCornerOverlap(true);
        setUseCompatPadding(true);
        //主布局
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mainLayout, LayoutHelper.createFrame(-1, -2f));
        //tab切换
        LinearLayout tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setPadding(0, SystemTools.dp(10), 0, SystemTools.dp(10));
        mainLayout.addView(tabLayout, LayoutHelper.createLinear(-1, -2));
        leftBtn = new TextView(context);
        leftBtn.setTextSize(15);
        leftBtn.setTextColor(0xffffffff);
        leftBtn.setText("近期课程");
        leftBtn.setGravity(Gravity.CENTER);
        // Both labels are restyled on every click rather than toggled, so clicking the tab that is
        // already selected leaves the same look. The callback still fires.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftBtn.setTextColor(0xffffffff);
                leftBtn.setBackgroundResource(R.mipmap.ic_btn_bluebg);

                rightBtn.setTextColor(0xff333333);
                // Resource id 0 removes the background, so only the selected label keeps the blue
                // image.
                rightBtn.setBackgroundResource(0);

                recyclerView.setVisibility(VISIBLE);
                allrecyclerView.setVisibility(GONE);

                if (onCourseListContentListener!=null) onCourseListContentListener.onRecent();
            }
        });
        // The starting state matches the recent tab being selected: this label gets the blue
        // background and allrecyclerView is set to GONE below.
        leftBtn.setBackgroundResource(R.mipmap.ic_btn_bluebg);
        tabLayout.addView(leftBtn, LayoutHelper.createLinear(0, -2, 1f, Gravity.CENTER_VERTICAL));

        rightBtn = new TextView(context);
        rightBtn.setTextSize(15);
        rightBtn.setTextColor(0xff333333);
        rightBtn.setText("全部课程");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightBtn.setTextColor(0xffffffff);
                rightBtn.setBackgroundResource(R.mipmap.ic_btn_bluebg);

                leftBtn.setTextColor(0xff333333);
                leftBtn.setBackgroundResource(0);

                recyclerView.setVisibility(GONE);
                allrecyclerView.setVisibility(VISIBLE);

                // Runs after the lists are swapped, so the listener sees the all-courses list
                // already visible.
                if (onCourseListContentListener!=null) onCourseListContentListener.onAll();
            }
        });
        rightBtn.setGravity(Gravity.CENTER);
        tabLayout.addView(rightBtn, LayoutHelper.createLinear(0, -2, 1f, Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        //近期课程
        recyclerView = new MRecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(0xffe4ecf4);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Each list gets its own RecycleDiv. The one-pixel top offset on each row lets the list's
        // 0xffe4ecf4 background show through as a thin line between rows.
        recyclerView.addItemDecoration(new RecycleDiv());
        mainLayout.addView(recyclerView, LayoutHelper.createLinear(-1,-2, 0f, 10f, 0f, 0f));
        recentAdapter = new ClassCourseAdapter(context);
        recyclerView.setAdapter(recentAdapter);
        //全部课程
        allrecyclerView = new MRecyclerView(context);
        allrecyclerView.setHasFixedSize(true);
        allrecyclerView.setVisibility(GONE);
        allrecyclerView.setBackgroundColor(0xffe4ecf4);
        LinearLayoutManager manager1 = new LinearLayoutManager(context);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        allrecyclerView.setLayoutManager(manager1);
        allrecyclerView.addItemDecoration(new RecycleDiv());
        mainLayout.addView(allrecyclerView, LayoutHelper.createLinear(-1,-2, 0f, 10f, 0f, 0f));
        allAdapter = new ClassCourseAdapter(context);
        allrecyclerView.setAdapter(allAdapter);
    }

    /**
     * Both adapters get the same listener, so clicks in either tab go through it. Call this after
     * construction, because the adapters only exist once the constructor has run.
     */
    public void setOnItemClickListener(BaseListAdapter.OnItemClickListener listener){
        recentAdapter.setOnItemClickListener(listener);
        allAdapter.setOnItemClickListener(listener);
    }

    /**
     * Every item, including the first, gets one pixel of space above it and nothing on the other
     * sides.
     */
    private class RecycleDiv extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.set(0,1,0,0);
        }
    }

    /**
     * Takes a raw List and assigns it unchecked to the List<Course> field, so the element type is
     * not checked here. The adapter receives the same reference.
     */
    public void setRecentData(List list){
        recentList = list;
        recentAdapter.setList(recentList);
    }

    public void setAllData(List data){
        allCourseList = data;
        allAdapter.setList(allCourseList);
    }

    /**
     * Called from the tab click handlers after the visible list has been switched.
     */
    public interface OnCourseListContentListener {
        void onRecent();
        void onAll();
    }
}
