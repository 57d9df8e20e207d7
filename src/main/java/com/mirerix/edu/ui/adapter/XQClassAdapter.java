package com.mirerix.edu.ui.adapter;

import android.content.Context;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.ui.cell.classes.MyClassCell;

import java.util.Map;

/**
 * Adapter for class rows given as raw maps. Each MyClassCell builds its Classes from the map,
 * with the role set by setIsTeacher. Clicks go through the cell's OnClassesCellListener.
 */
public class XQClassAdapter extends BaseListAdapter<Map<String, Object>, MyClassCell> {
    private MyClassCell.OnClassesCellListener onClassesCellListener;
    private boolean isTeacher = false;

    public XQClassAdapter(Context context) {
        super(context);
    }

    public void setOnClassesCellListener(MyClassCell.OnClassesCellListener onClassesCellListener) {
        this.onClassesCellListener = onClassesCellListener;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    @Override
    public MyClassCell setViewCell() {
        return new MyClassCell(mContext);
    }

    @Override
    public void setData(Map<String, Object> map, MyClassCell cell, int pos) {
        if (cell != null) {
            cell.setData(map, isTeacher);
        }
    }

    @Override
    public void setListener(MyClassCell cell, Map<String, Object> map, int pos) {
        if (cell != null) {
            cell.setOnClassesCellListener(onClassesCellListener);
        }
    }
}
