/*
 * Shows a course list screen with a list view and a bottom row holding an add-course button and a
 * timetable button. It first fetches recent courses, and the list view's listener switches between
 * recent and all courses by calling courser again. courser shows a loading dialog and asks the
 * shared API client for courses, filtered by the current year and month for recent ones or by
 * empty strings for all. It hands a non-empty result to the matching setter of the list view.
 * Tapping an item opens the course detail screen with the course id.
 */
package com.mirerix.edu.ui.activities.course;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.Theme;
import com.mirerix.edu.model.Course;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.cell.CourseListContentView;
import com.mirerix.edu.ui.cell.classes.ClassCourseCell;
import com.mirerix.edu.ui.component.IconButton;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.List;

public class CourseListActivity extends BaseArcBarActivity {
    private static final String TAG = "CourseListActivity";
    private CourseListContentView contentView;
    /**
     * Holds the loading dialog of the latest request; each courser call replaces it, and each
     * response dismisses whatever dialog it holds at that moment.
     */
    private AlertDialog dlg;
    /**
     * Set from the inherited schoolPosition, matched exactly against "Teacher"; it only controls
     * whether the add button is shown.
     */
    private boolean isTeacher;

    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText("课程");

        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(SystemTools.dp(15), SystemTools.dp(15), SystemTools.dp(15), SystemTools.dp(15));

        contentView = new CourseListContentView(this);
        contentView.setOnItemClickListener(onItemClickListener);
        contentView.setOnCourseListContentListener(listContentListener);
        // A height of 0 with weight 1 gives the list all vertical space left after the button row.
        rootView.addView(contentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                0, 1f));

        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootView.addView(bottomLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 0, 15, 0, 0));

        IconButton btn = new IconButton(this, "添加课程", R.mipmap.ic_add_course);
        btn.setBackground(Theme.createSelectorRectFDrawable(25, 25, 25, 25, 0xff6699f8));
        btn.setPadding(0, SystemTools.dp(5), 0, SystemTools.dp(5));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseListActivity.this, AddCourseActivity.class);
                startActivity(intent);
            }
        });
        // Both buttons have width 0 and weight 1, so they split the row equally; when the add
        // button is GONE it takes no space and the timetable button fills the row.
        bottomLayout.addView(btn, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1,
                Gravity.CENTER_VERTICAL, 0, 0, 20, 0));

        IconButton tableBtn = new IconButton(this, "课表", R.mipmap.ic_course_table);
        tableBtn.setBackground(Theme.createSelectorRectFDrawable(25, 25, 25, 25, 0xffffb700));
        tableBtn.setPadding(0, SystemTools.dp(5), 0, SystemTools.dp(5));
        tableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseListActivity.this, CourseTimeTableActivity.class);
                startActivity(intent);
            }
        });
        bottomLayout.addView(tableBtn, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1,
                Gravity.CENTER_VERTICAL));
        // Only teachers may add courses
        isTeacher = "Teacher".equals(schoolPosition);
        btn.setVisibility(isTeacher ? View.VISIBLE : View.GONE);

        // The screen opens on recent courses, the same request onRecent makes.
        courser(true);
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    private BaseListAdapter.OnItemClickListener<Course, ClassCourseCell> onItemClickListener =
            new BaseListAdapter.OnItemClickListener<Course, ClassCourseCell>() {
                @Override
                public void onClick(Course data, int position, ClassCourseCell cell) {
                    Intent intent = new Intent(CourseListActivity.this,CourseInfoActivity.class);
                    // The id is sent as a string under the "id" key.
                    intent.putExtra("id",String.valueOf(data.getId()));
                    startActivity(intent);
                }
            };

    private CourseListContentView.OnCourseListContentListener listContentListener =
            new CourseListContentView.OnCourseListContentListener() {
                @Override
                public void onRecent() {
                    courser(true);
                }

                @Override
                public void onAll() {
                    courser(false);
                }
            };

    /**
     * Sends empty year and month when isRecent is false, and the current year and month otherwise;
     * isRecent also picks which setter of the list view receives the result.
     */
    public void courser(final boolean isRecent) {
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        String year = "";
        String month = "";
        if (isRecent) {
            year = SystemTools.filterNull("" + SystemTools.getYear());
            month = SystemTools.filterNull("" + SystemTools.getMonth());
        }
        MyApplication.apiClient.getCourseList(
                year,
                month,
                new ApiClient.OnCcListener() {
                    @Override
                    public void onResponse(ApiResult result) {
                        // The dialog is dismissed before the result is checked, so it closes on
                        // failure too.
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        if (result.isOk()) {
                            // The cast is unchecked and relies on getCourseList yielding a list of
                            // Course.
                            List<Course> list = (List<Course>) result.getResult();
                            // A failed, null or empty result leaves the data already shown in that
                            // tab unchanged.
                            if (list != null && !list.isEmpty()) {
                                if (isRecent) {
                                    contentView.setRecentData(list);
                                } else {
                                    contentView.setAllData(list);
                                }
                            }
                        }
                    }
                });
    }


}
