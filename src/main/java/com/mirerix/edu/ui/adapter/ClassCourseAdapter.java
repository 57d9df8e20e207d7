/*
 * Shows Course items in ClassCourseCell views through the BaseListAdapter hooks. setViewCell
 * creates a cell, setData fills it with one course, and setListener makes a tap forward the
 * course, its position and the cell to the inherited onItemClickListener.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.Course;
import com.mirerix.edu.ui.cell.classes.ClassCourseCell;

public class ClassCourseAdapter extends BaseListAdapter<Course, ClassCourseCell> {
    public ClassCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public ClassCourseCell setViewCell() {
        return new ClassCourseCell(mContext);
    }

    @Override
    public void setData(Course course, ClassCourseCell cell, int pos) {
        if(null != cell) cell.setData(course);
    }

    @Override
    public void setListener(final ClassCourseCell classCourseCell, final Course course, final int pos) {
        // The click handler captures this bind's course and position, and it checks
        // onItemClickListener only when a tap happens, so a listener set after binding still
        // receives clicks.
        if(null != classCourseCell) classCourseCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onItemClickListener)
                    onItemClickListener.onClick(course, pos, classCourseCell);
            }
        });
    }
}
