/*
 * Shows HomeworkBean items in ClassesWorkCell views. setViewCell builds each cell, and setData
 * fills it with the bean plus the shared teacher flag. setListener routes a tap anywhere on a cell
 * to the inherited onItemClickListener, along with that row's bean and position.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.dataserver.result.homework.HomeworkBean;
import com.mirerix.edu.ui.cell.classes.ClassesWorkCell;

public class ClassWordAdapter extends BaseListAdapter<HomeworkBean, ClassesWorkCell>{
    /**
     * Every cell gets this value in setData. setTeacher does not redraw anything, so rows already
     * bound keep the old value until they are bound again.
     */
    private boolean isTeacher;

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    public ClassWordAdapter(Context context) {
        super(context);
    }

    @Override
    public ClassesWorkCell setViewCell() {
        return new ClassesWorkCell(mContext);
    }

    @Override
    public void setData(HomeworkBean homeworkBean, ClassesWorkCell classesWorkCell, int pos) {
        if(classesWorkCell!=null){
            classesWorkCell.setData(homeworkBean,isTeacher);
        }
    }

    @Override
    public void setListener(ClassesWorkCell classesWorkCell, HomeworkBean homeWrok, int pos) {
        if(classesWorkCell!=null){
            classesWorkCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onClick(homeWrok,pos, classesWorkCell);
                    }
                }
            });
        }
    }
}
