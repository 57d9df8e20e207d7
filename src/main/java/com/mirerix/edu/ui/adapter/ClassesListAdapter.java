/*
 * Shows Classes models in ClassesItem cells. Instead of a whole-cell click going to the inherited
 * onItemClickListener, each cell is given the adapter's OnClassesItemClickListener, and the cell
 * handles its own clicks through that interface.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.Classes;
import com.mirerix.edu.ui.cell.ClassesItem;

public class ClassesListAdapter extends BaseListAdapter<Classes, ClassesItem> {
    /**
     * Cells only get this listener when setListener runs for them, so a listener set later only
     * reaches cells bound after that. It may also be null.
     */
    private ClassesItem.OnClassesItemClickListener onClassesItemClickListener;
    public ClassesListAdapter(Context context) {
        super(context);
    }

    public void setOnClassesItemClickListener(ClassesItem.OnClassesItemClickListener onClassesItemClickListener) {
        this.onClassesItemClickListener = onClassesItemClickListener;
    }

    @Override
    public ClassesItem setViewCell() {
        return new ClassesItem(mContext);
    }

    @Override
    public void setData(Classes classes, ClassesItem classesItem, int pos) {
        if(classesItem!=null){
            classesItem.setData(classes);
        }
    }

    @Override
    public void setListener(ClassesItem classesItem, Classes classes, int pos) {
        if(classesItem!=null){
            classesItem.setOnClassesItemClickListener(onClassesItemClickListener);
        }
    }
}
