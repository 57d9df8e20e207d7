/*
 * Lays out a horizontal row of three equal-width menu entries, each a label with an icon drawn
 * above it, which open the class list, homework list and work list screens. All setup happens in
 * the constructor, and each entry starts its screen with a plain Intent that carries no extras and
 * uses the constructor's context.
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
import com.mirerix.edu.ui.activities.classes.MyClassListActivity;
import com.mirerix.edu.ui.activities.homework.HomeworkListActivity;
import com.mirerix.edu.ui.activities.notice.MyWorkListActivity;

import static com.mirerix.edu.tools.SystemTools.dp;

public class MeStuMenuView extends LinearLayout {
    public MeStuMenuView(Context context) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);

        TextView trackplanTextView = new TextView(context);
        trackplanTextView.setTextSize(14);
        trackplanTextView.setTextColor(0xff333333);
        trackplanTextView.setText("我的班级");
        // The listener captures the constructor parameter; with no FLAG_ACTIVITY_NEW_TASK,
        // starting the screen relies on an Activity context.
        trackplanTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyClassListActivity.class);
                context.startActivity(intent);
            }
        });
        // Centers both the label and the icon above it within this entry's share of the width.
        trackplanTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        trackplanTextView.setCompoundDrawablePadding(dp(5));
        // The drawable goes in the top slot (the second argument), which places the icon above the
        // text with 5 of padding between them.
        trackplanTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_me_wdbj, 0, 0);

        // Width 0 with weight 1 on each of the three entries gives them equal thirds of the row.
        addView(trackplanTextView, LayoutHelper.createLinear(0, -2, 1, Gravity.CENTER_VERTICAL));

        TextView courseTextView = new TextView(context);
        courseTextView.setTextSize(14);
        courseTextView.setTextColor(0xff333333);
        courseTextView.setText("我的作业");
        courseTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry, whatever its variable name, opens HomeworkListActivity.
                Intent intent = new Intent(context, HomeworkListActivity.class);
                context.startActivity(intent);
            }
        });
        courseTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        courseTextView.setCompoundDrawablePadding(dp(5));
        courseTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_me_wdzy, 0, 0);

        addView(courseTextView, LayoutHelper.createLinear(0, -2, 1, Gravity.CENTER_VERTICAL));

        TextView orderTextView = new TextView(context);
        orderTextView.setTextSize(14);
        orderTextView.setTextColor(0xff333333);
        orderTextView.setText("我的作品");
        orderTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry, whatever its variable name, opens MyWorkListActivity.
                Intent intent = new Intent(context, MyWorkListActivity.class);
                context.startActivity(intent);
            }
        });
        orderTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        orderTextView.setCompoundDrawablePadding(dp(5));
        orderTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_me_wdzp, 0, 0);

        addView(orderTextView, LayoutHelper.createLinear(0, -2, 1, Gravity.CENTER_VERTICAL));
    }
}
