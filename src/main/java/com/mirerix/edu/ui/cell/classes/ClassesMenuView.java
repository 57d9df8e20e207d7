/*
 * Builds a rounded card holding two rows of icon-and-label menu items and forwards each item's tap
 * to one OnClassessMenuListener method. The constructor lays out both rows and attaches a click
 * handler to each item. Each handler reads the listener field at tap time, so
 * setOnClassessMenuListener may be called before or after construction, and taps are dropped while
 * the listener is null. init(boolean) then shows or hides four items by role; until it is called,
 * all ten items show, five per row.
 */
package com.mirerix.edu.ui.cell.classes;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;

public class ClassesMenuView extends CardView {

    /**
     * These two are fields only because init changes their visibility; the other first-row items
     * stay locals.
     */
    private final MenuItem inviterView;
    private final MenuItem workShow;

    /**
     * The single receiver for every item tap; setting another replaces it, and null silences the
     * whole menu.
     */
    private OnClassessMenuListener onClassessMenuListener;

    /**
     * One callback per menu item, bound in the constructor. courseTableView calls onCourseTable
     * and the classWork item calls classWork.
     */
    public interface OnClassessMenuListener {
        void onCourse();

        void onInvite();

        void onWorkShow();

        void onLive();

        void onClassRom();

        void onCourseTable();

        void onCharts();

        void onNotic();

        void onShare();
        void classWork();
    }

    public void setOnClassessMenuListener(OnClassessMenuListener onClassessMenuListener) {
        this.onClassessMenuListener = onClassessMenuListener;
    }

    /**
     * Second-row items that init toggles, so they are kept as fields.
     */
    private final MenuItem courseTableView;
    private final MenuItem classWork;

    public ClassesMenuView(Context context) {
        super(context);
        setCardElevation(SystemTools.dp(3));
        setPreventCornerOverlap(true);
        // The bottom padding is 15, against 10 on the other sides, leaving extra room under the
        // second row's labels.
        setContentPadding(SystemTools.dp(10),SystemTools.dp(10),SystemTools.dp(10),SystemTools.dp(15));
        setRadius(SystemTools.dp(17));

        // The card itself is a frame, so this vertical column is what stacks the two horizontal
        // rows one under the other.
        LinearLayout firstLayout = new LinearLayout(context);
        firstLayout.setOrientation(LinearLayout.VERTICAL);
        addView(firstLayout,LayoutHelper.createFrame(-1,-2));

        LinearLayout shearLayout = new LinearLayout(context);
        shearLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.addView(shearLayout,LayoutHelper.createLinear(-1,-2));

        MenuItem course = new MenuItem(context, R.mipmap.ic_menu_course,"课程");
        course.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassessMenuListener!=null){
                    onClassessMenuListener.onCourse();
                }
            }
        });
        // Every item is added with width 0 and weight 1, so the visible items in a row split its
        // width equally; an item set to GONE gives up its share to the others.
        shearLayout.addView(course,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

        inviterView = new MenuItem(context, R.mipmap.ic_menu_invite,"邀请学生");
        inviterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassessMenuListener!=null){
                    onClassessMenuListener.onInvite();
                }
            }
        });
        shearLayout.addView(inviterView,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

        workShow = new MenuItem(context, R.mipmap.ic_work_show,"作品秀场");
        workShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassessMenuListener!=null){
                    onClassessMenuListener.onWorkShow();
                }
            }
        });
        shearLayout.addView(workShow,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

        MenuItem live = new MenuItem(context, R.mipmap.ic_menu_live,"直播");
        live.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassessMenuListener!=null){
                    onClassessMenuListener.onLive();
                }
            }
        });
        shearLayout.addView(live,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

        MenuItem isDi = new MenuItem(context, R.mipmap.ic_menu_room,"互动课程");
        isDi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassessMenuListener!=null){
                    onClassessMenuListener.onClassRom();
                }
            }
        });
        shearLayout.addView(isDi,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

        // Second row, built the same way as the first and placed below it in firstLayout.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.addView(layout,LayoutHelper.createLinear(-1,-2,0f,10,0,0));

        courseTableView = new MenuItem(context, R.mipmap.ic_menu_coutable,"自制绘本");
        courseTableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassessMenuListener!=null){
                    onClassessMenuListener.onCourseTable();
                }
            }
        });
        layout.addView(courseTableView,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

        // Uses the same icon as courseTableView, so only the label tells them apart; init never
        // shows both at once.
        classWork = new MenuItem(context, R.mipmap.ic_menu_coutable,"班级作业");
        classWork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassessMenuListener!=null){
                    onClassessMenuListener.classWork();
                }
            }
        });
        layout.addView(classWork,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

        MenuItem charts = new MenuItem(context, R.mipmap.ic_menu_charts,"排行榜");
        charts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassessMenuListener!=null){
                    onClassessMenuListener.onCharts();
                }
            }
        });
        layout.addView(charts,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

        MenuItem notic = new MenuItem(context, R.mipmap.ic_menu_notic,"公告");
        notic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassessMenuListener!=null){
                    onClassessMenuListener.onNotic();
                }
            }
        });
        layout.addView(notic,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

        MenuItem share = new MenuItem(context, R.mipmap.ic_menu_share,"分享APP");
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassessMenuListener!=null){
                    onClassessMenuListener.onShare();
                }
            }
        });
        layout.addView(share,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

    }
    /**
     * Example: with true, row one shows the course, invite, live and room items, and row two shows
     * course table, charts, notic and share. With false, row one shows course, work show, live and
     * room, and row two shows class work, charts, notic and share. Either way each row has four
     * visible items, so item widths stay the same. It may be called again to switch roles.
     */
    public void init(boolean isTeacher){
        workShow.setVisibility(isTeacher?View.GONE:View.VISIBLE);
        classWork.setVisibility(isTeacher?View.GONE:View.VISIBLE);
        inviterView.setVisibility(isTeacher?View.VISIBLE:View.GONE);
        courseTableView.setVisibility(isTeacher?View.VISIBLE:View.GONE);
    }
    /**
     * A vertical icon-over-label cell. CENTER_INSIDE scales the icon down to fit without cropping
     * or enlarging it. The label stays on one line and ends in an ellipsis when it is wider than
     * the item.
     */
    private class MenuItem extends LinearLayout {
        public MenuItem(Context context,int imgId,String text) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(imgId);
            addView(imageView,LayoutHelper.createLinear(60,60,1));

            TextView textView = new TextView(context);
            textView.setTextSize(14);
            textView.setTextColor(0xff333333);
            textView.setText(text);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            addView(textView,LayoutHelper.createLinear(-2,-2,1,0,2,0,0));
        }
    }
}
