/*
 * Builds one card for a class: a background block with a student-count badge and the title, a row
 * with the invite code and a copy button, an add-student button, and creator and creation-time
 * lines. setData fills the views from a Classes object, or from a Map it first turns into one, and
 * switches between a teacher layout and a student layout. Clicks on the cell, the copy button and
 * the add button all report the last bound Classes through one OnClassesCellListener, read at
 * click time, so listener and data can be set in either order.
 */
package com.mirerix.edu.ui.cell.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.Theme;
import com.mirerix.edu.model.Classes;
import com.mirerix.edu.tools.SystemTools;

import java.util.Map;

public class MyClassCell extends LinearLayout {

    private final TextView inviteCode;
    private final TextView nameView;
    private final TextView countTv;
    private final TextView addStuBtn;
    private final TextView timeView;
    private final TextView createrView;

    /**
     * Last object given to setData(Classes); each click passes it on as is, so callbacks receive
     * null until data is bound.
     */
    private Classes classes;


    public void setOnClassesCellListener(OnClassesCellListener onClassesCellListener) {
        this.onClassesCellListener = onClassesCellListener;
    }

    /**
     * Read on every click rather than captured at construction, so a listener set or replaced
     * later still takes effect; with none set, clicks do nothing.
     */
    private OnClassesCellListener onClassesCellListener;

    public interface OnClassesCellListener {
        void onItemClick(Classes classes);
        void onAdd(Classes classes);
        void onCopy(Classes classes);
    }

    public MyClassCell(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackground(Theme.createSelectorRectDrawable());
        setPadding(SystemTools.dp(10), SystemTools.dp(10), SystemTools.dp(10), SystemTools.dp(10));

        // Inner block over the class background image; the badge and title stack inside it and
        // share that background.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.mipmap.ic_class_bg);
        addView(linearLayout, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        countTv = new TextView(context);
        countTv.setTextSize(14);
        countTv.setTextColor(Color.WHITE);
        countTv.setText("0人");
        countTv.setPadding(SystemTools.dp(5), SystemTools.dp(3), SystemTools.dp(5), SystemTools.dp(3));
        SystemTools.setCornerBackground(countTv, 12, 12, 12, 12, 0xffffB700);
        linearLayout.addView(countTv, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        nameView = new TextView(context);
        nameView.setTextSize(14);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setMaxLines(2);
        nameView.setTextColor(Color.WHITE);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(nameView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,19, 5, 45,0));


        // Row that keeps the invite code and its copy button side by side; the code is single-line
        // and ellipsized when space runs short.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,0,10,0,0));

        inviteCode = new TextView(context);
        inviteCode.setTextSize(11);
        inviteCode.setTextColor(0xff333333);
        inviteCode.setSingleLine(true);
        inviteCode.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(inviteCode, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        TextView copyBtn = new TextView(context);
        copyBtn.setText("复制");
        copyBtn.setTextColor(Color.WHITE);
        copyBtn.setTextSize(11);
        // The button consumes its own click, so tapping it reports onCopy without also firing the
        // cell's onItemClick.
        copyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassesCellListener != null){
                    onClassesCellListener.onCopy(classes);
                }
            }
        });
        SystemTools.setCornerBackground(copyBtn, 12, 12, 12,12,0xff65D4C4);
        copyBtn.setPadding(SystemTools.dp(10), SystemTools.dp(5), SystemTools.dp(10), SystemTools.dp(5));
        layout.addView(copyBtn, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,5,0,0,0));

        addStuBtn = new TextView(context);
        addStuBtn.setTextSize(14);
        addStuBtn.setTextColor(Color.WHITE);
        addStuBtn.setTypeface(Typeface.DEFAULT_BOLD);
        addStuBtn.setText("添加学生");
        addStuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassesCellListener != null){
                    onClassesCellListener.onAdd(classes);
                }
            }
        });
        addStuBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addStuBtn.setPadding(0, 0, SystemTools.dp(15), 0);
        addStuBtn.setBackgroundResource(R.mipmap.ic_addstu_bg);
        addView(addStuBtn, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,0,10,0,0));

        createrView = new TextView(context);
        createrView.setTextSize(13);
        // Creator and time lines start hidden and are shown only by setData for a student view.
        createrView.setVisibility(GONE);
        createrView.setTextColor(0xff999999);
        createrView.setGravity(Gravity.CENTER_VERTICAL);
        createrView.setSingleLine(true);
        createrView.setEllipsize(TextUtils.TruncateAt.END);
        createrView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_livename, 0, 0, 0);
        createrView.setCompoundDrawablePadding(SystemTools.dp(5));
        addView(createrView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0,5,0,0));

        timeView = new TextView(context);
        timeView.setTextSize(13);
        timeView.setVisibility(GONE);
        timeView.setTextColor(0xff999999);
        timeView.setSingleLine(true);
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        timeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_livetime, 0, 0, 0);
        timeView.setCompoundDrawablePadding(SystemTools.dp(5));
        addView(timeView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0,5,0,0));


        // A click on any part of the cell not taken by a button reports onItemClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClassesCellListener != null){
                    onClassesCellListener.onItemClick(classes);
                }
            }
        });
    }

    /**
     * Writes every text field first and only then picks visibility from isTeacher, so both layouts
     * hold current text. For example, a student-side class with 30 students shows "30人", the
     * creator and the formatted time, and hides the add button. A null argument is stored but
     * leaves the views showing their previous content.
     */
    public void setData(Classes classes){
        this.classes = classes;
        if(this.classes != null) {
            inviteCode.setText("邀请码: " + classes.getInviteCode());
            nameView.setText(classes.getTitle());
            countTv.setText(classes.getStudentCount() + "人");
            timeView.setText(SystemTools.dateEdit(classes.getCreationTime()));
            createrView.setText(classes.getCreatorUserName());
            if(!classes.isTeacher()){//学生
                addStuBtn.setVisibility(GONE);
                createrView.setVisibility(VISIBLE);
                timeView.setVisibility(VISIBLE);
            }else {//老师
                addStuBtn.setVisibility(VISIBLE);
                createrView.setVisibility(GONE);
                timeView.setVisibility(GONE);
            }
        }
    }

    /**
     * Converts a raw map into a Classes and delegates to setData(Classes), taking the role from
     * the isTeacher argument rather than the map. Values become text by string concatenation, so a
     * missing key turns into the text "null" instead of null; a null map is ignored.
     */
    public void setData(Map<String,Object> map,boolean isTeacher){
        if(map != null){
            Classes classes = new Classes();
            classes.setId(SystemTools.filterNull(""+map.get("id")));
            classes.setTitle(""+map.get("title"));
            classes.setCreationTime(""+map.get("creationTime"));
            classes.setInviteCode(""+map.get("inviteCode"));
            // studentCount must read as a whole number: a value whose text is "12" parses, but a
            // missing key gives "null" and Integer.valueOf throws NumberFormatException.
            classes.setStudentCount(Integer.valueOf(""+map.get("studentCount")));
            classes.setPhotoCoverUrl(""+map.get("photoCoverUrl"));
            classes.setCreatorUserName(""+map.get("creatorUserName"));
            classes.setTeacher(isTeacher);
            setData(classes);
        }
    }



}
