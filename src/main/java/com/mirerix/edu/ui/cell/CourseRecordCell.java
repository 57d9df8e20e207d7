/*
 * Builds a fixed-height table row with three equal bold single-line columns: date, remark and an
 * added amount, separated by thin vertical lines. setData shades the background by row position.
 * It uses the type code to choose which added value fills the last column.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.model.CourseRecordModel;
import com.mirerix.edu.tools.SystemTools;

public class CourseRecordCell extends LinearLayout {
    private final TextView timeView;
    private final TextView dateView;
    private final TextView reasonView;

    public CourseRecordCell(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // Width matches the parent and height is fixed at 46dp. A parent that adds this row with
        // its own params replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(-1, SystemTools.dp(46)));

        //日期
        dateView = new TextView(context);
        dateView.setTextSize(12);
        dateView.setTypeface(Typeface.DEFAULT_BOLD);
        dateView.setTextColor(0xff666666);
        dateView.setSingleLine(true);
        dateView.setGravity(Gravity.CENTER);
        dateView.setEllipsize(TextUtils.TruncateAt.END);
        // The three text columns are added with the same LayoutHelper arguments, so they get the
        // same share of the row's width.
        addView(dateView, LayoutHelper.createLinear(0, -2, 1f, Gravity.CENTER));
        //竖线
        View view1 = new View(context);
        view1.setBackgroundColor(0xff98bafa);
        addView(view1, LayoutHelper.createLinear(1, -2 ));
        //原因
        reasonView = new TextView(context);
        reasonView.setTextSize(12);
        reasonView.setTypeface(Typeface.DEFAULT_BOLD);
        reasonView.setGravity(Gravity.CENTER);
        reasonView.setSingleLine(true);
        reasonView.setTextColor(0xff666666);
        reasonView.setEllipsize(TextUtils.TruncateAt.END);
        addView(reasonView, LayoutHelper.createLinear(0, -2, 1f, Gravity.CENTER));
        //竖线
        View view2 = new View(context);
        view2.setBackgroundColor(0xff98bafa);
        addView(view2, LayoutHelper.createLinear(1, -1));
        //时间
        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setTypeface(Typeface.DEFAULT_BOLD);
        timeView.setGravity(Gravity.CENTER);
        timeView.setTextColor(0xff666666);
        timeView.setSingleLine(true);
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        addView(timeView, LayoutHelper.createLinear(0, -2, 1f, Gravity.CENTER));
    }

    /**
     * Position drives the stripe shading and type selects the last column. A null item returns
     * before anything changes.
     */
    public void setData(CourseRecordModel item, int position, int type){
        if (item==null) return;
        // Any exception here is logged. Fields set before it keep their new values and the rest
        // keep their old ones.
        try {
            // Odd positions are light blue and even positions white, so positions 0, 1 and 2 come
            // out white, blue, white.
            if (position%2==1){
                setBackgroundColor(0xffe0edff);
            }else {
                setBackgroundColor(0xffffffff);
            }
            // Type 1 shows the added score, 2 the added course time and 3 the added flowers. Any
            // other type leaves timeView untouched, so a reused row keeps its earlier text there.
            if (type==1){
                timeView.setText(item.getAddedScore());
            }else if (type==2){
                timeView.setText(item.getAddedCourseTime());
            }else if (type==3){
                timeView.setText(item.getAddedFlower());
            }
            // An empty create time clears the date text.
            if (!TextUtils.isEmpty(item.getCreateTime())) {
                String beforTime=SystemTools.formatTime(item.getCreateTime());
                dateView.setText(beforTime);
            } else {
                dateView.setText("");
            }
            reasonView.setText(item.getRemark());
        }catch (Exception e){
            Log.e("CourseRecordCell", "setData failed", e);
        }
    }
}
