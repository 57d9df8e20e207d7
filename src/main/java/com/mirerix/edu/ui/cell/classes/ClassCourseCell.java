/*
 * Shows one course as a row: a rounded cover image on the left and, to its right, the title, a
 * status badge, the teacher, the class and a weekday-plus-time line. Either setData overload fills
 * every view, one from a Course and one from a string-keyed map. Both hand the cover loader the
 * constructor's Context cast to FragmentActivity, so the cell must be built with one. The Course
 * path builds its time text from a day number and minutes since midnight, while the map path cuts
 * it out of a start-time string.
 */
package com.mirerix.edu.ui.cell.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.Theme;
import com.mirerix.edu.model.Course;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.component.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class ClassCourseCell extends LinearLayout {

    /**
     * Maps day numbers 1 to 7 to weekday labels, Monday through Sunday; setData(Course) adds no
     * weekday prefix for any other number.
     */
    Map<Integer,String> weekName=new HashMap<>();
    private final RoundedImageView imageView;
    private final TextView titleView;
    private final TextView runView;
    private final TextView timeView;
    private final TextView nameView;
    private final TextView classView;
    /**
     * Kept only so setData can pass the cover loader an activity.
     */
    private Context mContext;

    public ClassCourseCell(Context context) {
        super(context);
        weekName.put(1,"星期一");
        weekName.put(2,"星期二");
        weekName.put(3,"星期三");
        weekName.put(4,"星期四");
        weekName.put(5,"星期五");
        weekName.put(6,"星期六");
        weekName.put(7,"星期日");
        mContext=context;
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setBackground(Theme.createSelectorRectDrawable());
        setLayoutParams(new ViewGroup.LayoutParams(-1,-2));
        setPadding(0,SystemTools.dp(10),0,SystemTools.dp(10));

        imageView=new RoundedImageView(context);
        imageView.setCornerRadiiDP(7,7,7,7);
        imageView.setImageResource(R.mipmap.ic_classes_bg);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView,LayoutHelper.createLinear(130,130,Gravity.CENTER_VERTICAL,10,0,10,0));

        LinearLayout views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views,LayoutHelper.createLinear(-1,-2,Gravity.CENTER_VERTICAL,10,0,10,0));

        titleView = new TextView(context);
        titleView.setTextSize(14);
        titleView.setTextColor(getResources().getColor(R.color.color_333));
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        views.addView(titleView, LayoutHelper.createLinear(-1,-2));

        runView = new TextView(context);
        runView.setTextSize(11);
        runView.setTextColor(0xffFFB700);
        // Default badge text until setData chooses between the in-progress and completed labels.
        runView.setText("进行中");
        runView.setGravity(Gravity.CENTER);
        runView.setPadding(SystemTools.dp(10),SystemTools.dp(5),SystemTools.dp(10),SystemTools.dp(5));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFF6D6);
        background.setStroke(SystemTools.dp(1),0xffFFB700);
        background.setCornerRadius(SystemTools.dp(12));
        runView.setBackground(background);
        views.addView(runView, LayoutHelper.createLinear(-2,-2,0,8,0,8));

        nameView = new TextView(context);
        nameView.setTextSize(12);
        nameView.setTextColor(0xff999999);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setCompoundDrawablePadding(SystemTools.dp(6));
        nameView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_course_people,0,0,0);
        views.addView(nameView, LayoutHelper.createLinear(-2,-2));

        classView = new TextView(context);
        classView.setTextSize(12);
        classView.setTextColor(0xff999999);
        classView.setSingleLine(true);
        classView.setGravity(Gravity.CENTER_VERTICAL);
        classView.setEllipsize(TextUtils.TruncateAt.END);
        classView.setCompoundDrawablePadding(SystemTools.dp(6));
        classView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_course_icon,0,0,0);
        views.addView(classView, LayoutHelper.createLinear(-2,-2,0,5,0,0));

        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setTextColor(0xff999999);
        timeView.setSingleLine(true);
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        timeView.setCompoundDrawablePadding(SystemTools.dp(6));
        timeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_course_time,0,0,0);
        views.addView(timeView, LayoutHelper.createLinear(-2,-2,0,5,0,0));
    }

    @SuppressLint("SetTextI18n")
    public void setData(Course course) {
        // A null course leaves every view as it is.
        if(course!=null){
            // Any exception is logged, including a failed cast when the Context is not a
            // FragmentActivity, and the views after the failing line are left unset.
            try{
                Utils.showImageRans((FragmentActivity) mContext,course.getPhotoCoverUrl(),SystemTools.dp(10),imageView);
                // A deleted course is shown as completed, any other as in progress.
                if(course.isDeleted()){
                    runView.setText("已完成");
                }else{
                    runView.setText("进行中");
                }
                String week="";
                // Worked example: day 3 with 545 minutes gives 545/60 = 9, padded to 09, then
                // 545%60 = 5, padded to 05, so the text is the Wednesday label followed by 09:05.
                int starTime=course.getStartMinutesInDay();
                int day=course.getDaysInWeek();
                if(weekName.containsKey(day)){
                    week= weekName.get(day)+" ";
                }
                // Only single-digit hours are padded; hours are not wrapped at 24, so 1500 minutes
                // prints as 25:00.
                if(starTime/60<10){
                    week+="0";
                }
                week+=starTime/60;
                // From here starTime holds only the minutes within the hour.
                starTime%=60;
                week+=":";
                if(starTime<10){
                    week+="0";
                }
                week+=starTime;
                timeView.setText("时间："+week);
                titleView.setText(course.getTitle());
                nameView.setText("老师："+course.getTeacher());
                classView.setText("班级："+course.getClassName());
            }catch (Exception e){
                Logger.e("ClassCourseCell",e);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void setData(Map<String,Object> item) {
        // A null map leaves the views unchanged; unlike the Course overload there is no try block,
        // so failures here propagate to the caller.
        if(item!=null){
            // Concatenating with an empty string turns a missing key into the text null, and the
            // teacher and class lines below show that same text when their keys are absent.
            Utils.showImageRans((FragmentActivity) mContext,item.get("photoCoverUrl")+"",SystemTools.dp(10),imageView);
           // Only a status that comes out as the exact text false counts as in progress; every
           // other value shows completed.
           if("false".equals(SystemTools.filterNull(item.get("isDeleted")+""))){
               runView.setText("进行中");
           }else{
               runView.setText("已完成");
           }
           String time=SystemTools.dateEdit(item.get("startTime")+"");
            // Needs dateEdit to return at least 16 characters: the first ten go to dateToWeek and
            // characters 11 to 15 are appended after a space, otherwise substring throws
            // StringIndexOutOfBoundsException.
            String week=SystemTools.dateToWeek(time.substring(0,10))+" "+time.substring(11,16);
            timeView.setText("时间："+week);
            titleView.setText(item.get("title")+"");
            nameView.setText("老师："+item.get("teacher"));
            classView.setText("班级："+item.get("className"));
        }
    }
}
