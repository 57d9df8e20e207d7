/*
 * Shows string-keyed maps in ClassCourseCell views via BaseListAdapter. Each map is handed whole
 * to its cell, and a click on a cell is forwarded with that map and its position.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.ui.cell.classes.ClassCourseCell;

import java.util.Map;

/**
 * 互动课堂
 */
public class InteractiveRoomAdapter extends BaseListAdapter<Map<String, Object>, ClassCourseCell> {

    public InteractiveRoomAdapter(Context context) {
        super(context);
    }

    @Override
    public ClassCourseCell setViewCell() {
        return new ClassCourseCell(mContext);
    }

    @Override
    public void setData(Map<String, Object> info, ClassCourseCell cell, int pos) {
        if (cell != null) {
            cell.setData(info);
        }
    }

    @Override
    public void setListener(final ClassCourseCell classCourseCell, final Map<String, Object> stringObjectMap, final int pos) {
        if (classCourseCell != null) {
            classCourseCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(stringObjectMap, pos, classCourseCell);
                    }
                }
            });
        }
    }
}
