/*
 * Binds HomeworkBean items to HomeWorkItem cells through BaseListAdapter. It creates cells from
 * the adapter's context, copies each bean into its cell and attaches one click handler per cell.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.dataserver.result.homework.HomeworkBean;
import com.mirerix.edu.ui.cell.HomeWorkItem;

public class HomeWrokAdapter extends BaseListAdapter<HomeworkBean, HomeWorkItem> {
    public HomeWrokAdapter(Context context) {
        super(context);
    }

    @Override
    public HomeWorkItem setViewCell() {
        return new HomeWorkItem(mContext);
    }

    @Override
    public void setData(HomeworkBean bean, HomeWorkItem cell, int pos) {
        if (cell != null) {
            cell.setData(bean);
        }
    }

    @Override
    public void setListener(final HomeWorkItem homeWorkItem, final HomeworkBean homeWrok, final int pos) {
        if (homeWorkItem != null) {
            homeWorkItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(homeWrok, pos, homeWorkItem);
                    }
                }
            });
        }
    }
}
