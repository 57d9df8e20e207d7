/*
 * Builds a teacher's personal menu panel as a vertical LinearLayout with two horizontal rows, each
 * holding three labelled icon entries, all created once in the constructor. Each entry is a
 * TextView with its icon drawn above the label. Each entry's click listener opens its own Activity
 * through the Context the view was built with. The only shared state is userId, which setUserId
 * stores and the learning-report entry reads when it is tapped, so it can be set at any point
 * before that tap.
 */
package com.mirerix.edu.ui.cell.me;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.CommentTempActivity;
import com.mirerix.edu.ui.activities.classes.TeacherGeneralActivity;
import com.mirerix.edu.ui.activities.homework.HomeworkListActivity;
import com.mirerix.edu.ui.activities.made.MadeListActivity;
import com.mirerix.edu.ui.activities.notice.MyWorkListActivity;
import com.mirerix.edu.ui.activities.student.StudentManageActivity;

public class MeTeaMenuView extends LinearLayout {

    /**
     * Read only inside the report entry's click handler, at tap time rather than build time. It
     * stays null until setUserId is called, and in that case the "id" extra is sent as null.
     */
    private String userId;
    public MeTeaMenuView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        // First row. Each child is added with zero width and weight 1/1f, which is 1.0, so the
        // three entries split the row into equal thirds whatever their label lengths.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.
                MATCH_PARENT, LayoutHelper.WRAP_CONTENT));


        TextView podImageItem = new TextView(context);
        podImageItem.setTextSize(14);
        podImageItem.setTextColor(0xff333333);
        podImageItem.setText("自制课本");
        // Starts the target Activity with the constructor's Context and passes no extras. Every
        // entry except the report entry works this same way.
        podImageItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MadeListActivity.class);
                context.startActivity(intent);
            }
        });
        podImageItem.setGravity(Gravity.CENTER_HORIZONTAL);
        podImageItem.setCompoundDrawablePadding(SystemTools.dp(5));
        // The icon goes in the top slot of the left, top, right, bottom order, so the label sits
        // under it with the padding from the line above between them.
        podImageItem.setCompoundDrawablesWithIntrinsicBounds
                (0, R.mipmap.ic_me_mybook, 0, 0);
        linearLayout.addView(podImageItem, LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT, 1 / 1f, Gravity.CENTER_VERTICAL));

        TextView diaBlogItem = new TextView(context);
        diaBlogItem.setTextSize(14);
        diaBlogItem.setTextColor(0xff333333);
        diaBlogItem.setText("我的学生");
        diaBlogItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,StudentManageActivity.class);
                context.startActivity(intent);
            }
        });
        diaBlogItem.setGravity(Gravity.CENTER_HORIZONTAL);
        diaBlogItem.setCompoundDrawablePadding(SystemTools.dp(5));
        diaBlogItem.setCompoundDrawablesWithIntrinsicBounds
                (0, R.mipmap.ic_me_student, 0, 0);
        linearLayout.addView(diaBlogItem, LayoutHelper.
                createLinear(0, LayoutHelper.WRAP_CONTENT, 1 / 1f, Gravity.CENTER_VERTICAL));

        TextView movieItem = new TextView(context);
        movieItem.setTextSize(14);
        movieItem.setTextColor(0xff333333);
        movieItem.setText("我的作品");
        movieItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MyWorkListActivity.class);
                context.startActivity(intent);
            }
        });
        movieItem.setGravity(Gravity.CENTER_HORIZONTAL);
        movieItem.setCompoundDrawablePadding(SystemTools.dp(5));
        movieItem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_me_works, 0, 0);
        linearLayout.addView(movieItem, LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT, 1 / 1f, Gravity.CENTER_VERTICAL));

        // The second row holds the other three entries and uses the same equal-weight children as
        // the first row.
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout2, LayoutHelper.createLinear(LayoutHelper.
                MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 15, 0, 0));


        TextView bookItem = new TextView(context);
        bookItem.setTextSize(14);
        bookItem.setTextColor(0xff333333);
        bookItem.setText("点评作业");
        bookItem.setGravity(Gravity.CENTER_HORIZONTAL);
        bookItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,HomeworkListActivity.class);
                context.startActivity(intent);
            }
        });
        bookItem.setCompoundDrawablePadding(SystemTools.dp(5));
        bookItem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_me_commentword, 0, 0);
        linearLayout2.addView(bookItem, LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT, 1 / 1f, Gravity.CENTER_VERTICAL));

        TextView cartItem = new TextView(context);
        cartItem.setTextSize(14);
        cartItem.setTextColor(0xff333333);
        cartItem.setText("学情报告");
        // This is the only entry that passes data to the screen it opens.
        cartItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,TeacherGeneralActivity.class);
                // The field is read when the tap happens, so a setUserId call made after
                // construction still reaches the opened screen.
                intent.putExtra("id",userId);
                context.startActivity(intent);
            }
        });
        cartItem.setGravity(Gravity.CENTER_HORIZONTAL);
        cartItem.setCompoundDrawablePadding(SystemTools.dp(5));
        cartItem.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_me_learnreport, 0, 0);
        linearLayout2.addView(cartItem, LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT, 1 / 1f, Gravity.CENTER_VERTICAL));

        TextView address = new TextView(context);
        address.setTextSize(14);
        address.setTextColor(0xff333333);
        address.setText("评语模版");
        address.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,CommentTempActivity.class);
                context.startActivity(intent);
            }
        });
        address.setGravity(Gravity.CENTER_HORIZONTAL);
        address.setCompoundDrawablePadding(SystemTools.dp(5));
        address.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_me_evluation, 0, 0);
        linearLayout2.addView(address, LayoutHelper.createLinear(0,
                LayoutHelper.WRAP_CONTENT, 1 / 1f, Gravity.CENTER_VERTICAL));


    }

    /**
     * Can be called before or after the view is shown. Only the next tap on the report entry uses
     * the value, and nothing is redrawn.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
