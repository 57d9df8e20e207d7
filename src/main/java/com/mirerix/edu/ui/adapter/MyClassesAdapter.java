/*
 * Adapts Classes items to MyClassCell views for BaseListAdapter: setViewCell creates the cell,
 * setData fills it, and setListener passes on the listener stored by setOnClassesCellListener.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.Classes;
import com.mirerix.edu.ui.cell.classes.MyClassCell;

/**
 * Adapter for Classes rows drawn by MyClassCell. Clicks go through each cell's own
 * OnClassesCellListener, not the shared onItemClickListener.
 */
public class MyClassesAdapter extends BaseListAdapter<Classes, MyClassCell> {
    private MyClassCell.OnClassesCellListener onClassesCellListener;

    public MyClassesAdapter(Context context) {
        super(context);
    }

    /**
     * Cells bound before this call keep the listener they were given until they are bound again.
     */
    public void setOnClassesCellListener(MyClassCell.OnClassesCellListener onClassesCellListener) {
        this.onClassesCellListener = onClassesCellListener;
    }

    @Override
    public MyClassCell setViewCell() {
        return new MyClassCell(mContext);
    }

    @Override
    public void setData(Classes classes, MyClassCell cell, int pos) {
        if (cell != null) {
            cell.setData(classes);
        }
    }

    @Override
    public void setListener(MyClassCell cell, Classes classes, int pos) {
        if (cell != null) {
            cell.setOnClassesCellListener(onClassesCellListener);
        }
    }
}
