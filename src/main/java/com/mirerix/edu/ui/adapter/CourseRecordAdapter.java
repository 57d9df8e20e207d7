/*
 * Shows CourseRecordModel rows in CourseRecordCell views, passing each cell its position and the
 * adapter-wide type value. No click handling is attached to the cells.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.CourseRecordModel;
import com.mirerix.edu.ui.cell.CourseRecordCell;

public class CourseRecordAdapter extends BaseListAdapter<CourseRecordModel, CourseRecordCell> {
    /**
     * Read on every bind, so it should be set before the list is shown. setType does not redraw
     * rows.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public CourseRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public CourseRecordCell setViewCell() {
        return new CourseRecordCell(mContext);
    }

    @Override
    public void setData(CourseRecordModel model, CourseRecordCell cell, int pos) {
        if (cell != null) {
            cell.setData(model,pos,type);
        }
    }

    @Override
    public void setListener(CourseRecordCell courseRecordCell, CourseRecordModel courseRecordModel, int pos) {

    }
}
