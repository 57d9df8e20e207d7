/*
 * Shows a month calendar and, under it, a list of the user's courses for the month on screen,
 * loaded from a remote course service. Calendar callbacks update the header labels and call
 * getData. getData opens a loading dialog and runs recent on a new thread. recent builds the
 * query, stores the returned rows in the shared list field and posts a message to handler. On the
 * main thread, handler closes the dialog and then either rebuilds the rows through initView or
 * reports the error. The fields dlg and list link these steps, so initView reads list only after
 * recent has replaced it and posted message 1.
 */
package com.mirerix.edu.ui.activities.course;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseTimeTableActivity extends BaseActivity implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnCalendarLongClickListener,
        CalendarView.OnMonthChangeListener,
        CalendarView.OnYearChangeListener,
        CalendarView.OnWeekChangeListener,
        CalendarView.OnViewChangeListener,
        CalendarView.OnCalendarInterceptListener,
        CalendarView.OnYearViewChangeListener, View.OnClickListener, DialogInterface.OnClickListener{

    @ViewInject(R.id.card_view)
    private CardView mCardView;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_month_day)
    private TextView mTextMonthDay;
    @ViewInject(R.id.nestedScrollView)
    private NestedScrollView nestedScrollView;

    @ViewInject(R.id.linearView)
    private LinearLayout linearView;

    @ViewInject(R.id.class_detail_linear)
    private LinearLayout class_detail_linear;
    @ViewInject(R.id.title_template)
    private TextView title_template;
    /**
     * Year last shown in the header; the header tap opens the year picker at this year.
     */
    private int mYear;
    @ViewInject(R.id.calendarView)
    private CalendarView mCalendarView;
    @ViewInject(R.id.calendarLayout)
    private CalendarLayout mCalendarLayout;

    /**
     * Loading dialog currently on screen; getData replaces it and handler dismisses it when a
     * request ends, whether it succeeded or failed.
     */
    private AlertDialog dlg = null;
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Course rows from the last successful response, each a map that initView reads for startTime,
     * className, isLive and teacher; recent replaces it as a whole.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    /**
     * Sent as the IsLive query parameter; nothing in this class changes it, so every request sends
     * false.
     */
    boolean IsLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("课表");
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the calendar is collapsed only expands it; a tap while it is
                // expanded opens the year picker and shows just the year.
                if (!mCalendarLayout.isExpand()) {
                    mCalendarLayout.expand();
                    return;
                }
                mCalendarView.showYearSelectLayout(mYear);
                mTextMonthDay.setText(String.valueOf(mYear) + "年");
            }
        });

        mCalendarLayout = findViewById(R.id.calendarLayout);

        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnCalendarLongClickListener(this, true);
        mCalendarView.setOnWeekChangeListener(this);
        mCalendarView.setOnYearViewChangeListener(this);
        mCalendarView.setOnCalendarInterceptListener(this);
        mCalendarView.setOnViewChangeListener(this);

        mYear = mCalendarView.getCurYear();
        mTextMonthDay.setText(String.valueOf(mCalendarView.getCurYear()) + "年" + mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日");
        title_template.setText(mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日课表");
        // Loads the courses for the current month as soon as the screen opens.
        getData(mCalendarView.getCurYear(), mCalendarView.getCurMonth());
    }

    private void getData(final int year,final int moth){
        // Dismissing the previous dialog first keeps a single loading dialog when loads overlap;
        // the request runs off the UI thread so the screen stays responsive.
        if (dlg != null)
            dlg.dismiss();
        dlg = SystemDialog.initDownloadProcessBar(CourseTimeTableActivity.this,
                "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                recent(year,moth);
            }
        }).start();
    }

    /**
     * Created along with the activity, so messages are handled on the main thread where views may
     * be changed; what 1 means the rows are ready, and -1 means failure with the text in msg.obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    if (dlg != null)
                        dlg.dismiss();
                    initView();
                    break;
                case -1:
                    if (dlg != null)
                        dlg.dismiss();
                    // Text of exactly "error" opens the token dialog instead of a toast; any other
                    // text, including the network message from recent, is shown as a toast.
                    if ("error".equals(SystemTools.filterNull("" + msg.obj))) {
                        SystemDialog.showTokenDialog(CourseTimeTableActivity.this);
                    } else
                        SystemTools.Toast(CourseTimeTableActivity.this,
                                "" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public void recent(int year,int moth) {
        // For month 7 the query becomes "?IsLive=false&Year=" plus the year plus "&Month=7".
        String queryTemp = "?IsLive=" + IsLive;
        queryTemp += "&Year="+year ;
        queryTemp += "&Month="+moth;

        Map<String, Object> result = clazz.getResultGet(
                "https://api.coursehub.example/api/services/app/Course/GetAllMyCourses"
                        + queryTemp, accessToken, this);
        // A null result is treated as a network failure and reported through handler.
        if (result == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
        } else {
            // Comparing the string form accepts success as either a Boolean or the text "true".
            if ("true".equals(String.valueOf(result.get("success")))) {
                try {
                    list = (List<Map<String, Object>>) result.get("result");
                    // Posted only after list has been replaced, so initView draws the new rows.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                }
            } else {
                // On a failed response, the server's message field is sent as the error text.
                Message msg = new Message();
                msg.obj = SystemTools
                        .filterNull("" + result.get("message"));
                msg.what = -1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Clears earlier rows first so that reloading a month replaces them instead of appending; a
     * null or empty list leaves the area blank.
     */
    public void initView(){
        if (null != class_detail_linear)
            class_detail_linear.removeAllViews();
        if (null != list && !list.isEmpty()) {
            int num = 0;
            View view;
            for (final Map<String, Object> item : list) {
                ++num;
                view = getLayoutInflater().inflate(R.layout.time_class_item,
                        null);
                SystemTools.filterNull("" + item.get("id"));

                // 奇偶行交替背景色
                LinearLayout bg = (LinearLayout) view.findViewById(R.id.bg);
                // num starts at 1 on the first row, so odd rows get color_edf0fd and even rows get
                // color_f5f7fc.
                if (num % 2 == 0)
                    bg.setBackgroundResource(R.color.color_f5f7fc);
                else
                    bg.setBackgroundResource(R.color.color_edf0fd);

                //时间
                TextView time = (TextView) view.findViewById(R.id.time);
                // Characters 0 to 9 of the edited start time are taken as the date passed to
                // dateToWeek, and characters 11 to 15 as hour and minute; a string shorter than 16
                // characters throws here.
                String start_time = SystemTools.dateEdit("" + item.get("startTime"));
                String week = SystemTools.dateToWeek(start_time.substring(0,10));
                time.setText(week + " "+start_time.substring(11,16));

                //班级名称
               TextView className = (TextView) view.findViewById(R.id.class_name);
                className.setText("" + item.get("className"));

                //课程类型
               TextView type = (TextView) view.findViewById(R.id.type);
               // Only an isLive of "true" is labelled as online teaching; any other value,
               // including a missing one, is labelled offline.
               if("true".equals(SystemTools.filterNull("" + item.get("isLive"))))
                   type.setText("线上授课");
               else
                   type.setText("线下授课");

                //老师
               TextView teacher = (TextView) view.findViewById(R.id.teacher);
                teacher.setText("" + item.get("teacher"));

                class_detail_linear.addView(view);
            }
        }
    }

    // 点击事件
    public void clickBtn(View v) {
        // Only the back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.back_pre:// 返回
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public int getLayoutId() {
        return R.layout.time_tables;
    }

    /**
     * Builds a calendar day that carries a scheme color and label, the form the calendar library
     * uses to mark days.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        return calendar;
    }


    @Override
    public void onYearChange(int year) {
        // While the year view is showing, the header shows only the year.
        mTextMonthDay.setText(String.valueOf(year) + "年");
    }

    /**
     * 月份改变事件
     *
     * @param year  年份
     * @param month 月份
     */
    @Override
    public void onMonthChange(int year, int month) {

        // Reads the selected day rather than the arguments, so the title shows the selected day,
        // then reloads that month's courses.
        Calendar calendar = mCalendarView.getSelectedCalendar();
        mTextMonthDay.setText(calendar.getYear()+"年"+calendar.getMonth()+"月");
        mYear = calendar.getYear();
        title_template.setText(calendar.getMonth()+"月"+calendar.getDay()+"日课表");
        getData(calendar.getYear(), calendar.getMonth());
    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        // Returning false intercepts no day, so every day stays selectable.
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
    }

    @Override
    public void onWeekChange(List<Calendar> calendars) {
        // A week change is only logged.
        for (Calendar calendar : calendars) {
            Log.e("onWeekChange", calendar.toString());
        }
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {

        mTextMonthDay.setText(calendar.getYear()+"年"+calendar.getMonth()+"月");
        title_template.setText(calendar.getMonth()+"月"+calendar.getDay()+"日课表");
        mYear = calendar.getYear();

        // Only a selection caused by a click reloads; other selections just update the labels, and
        // onMonthChange handles reloading when the month changes.
        if (isClick) {
            getData(calendar.getYear(), calendar.getMonth());
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
        // A day outside the allowed range still updates the title and loads its month after the
        // toast.
        Toast.makeText(this, String.format("%s : OutOfRange", calendar), Toast.LENGTH_SHORT).show();
        title_template.setText(calendar.getMonth()+"月"+calendar.getDay()+"日课表");
        getData(calendar.getYear(), calendar.getMonth());
    }

    @Override
    public void onCalendarLongClick(Calendar calendar) {
    }

    @Override
    public void onCalendarLongClickOutOfRange(Calendar calendar) {
    }

    @Override
    public void onViewChange(boolean isMonthView) {
        // Switching between month and week view is only logged.
        Log.e("onViewChange", "  ---  " + (isMonthView ? "月视图" : "周视图"));
    }

    @Override
    public void onYearViewChange(boolean isClose) {
    }

    /**
     * Required by DialogInterface.OnClickListener; no dialog button action is taken.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Required by View.OnClickListener; the header uses its own listener, so this does nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
