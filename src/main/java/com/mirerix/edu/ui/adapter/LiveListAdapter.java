/*
 * Connects string-keyed maps to LiveListCell views via BaseListAdapter. It gives each cell its map
 * and, when a listener is set, forwards clicks on the cell with its map and position to
 * onItemClickListener.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.ui.cell.LiveListCell;

import java.util.Map;

public class LiveListAdapter extends BaseListAdapter<Map<String, Object>, LiveListCell> {

    public LiveListAdapter(Context context) {
        super(context);
    }

    @Override
    public LiveListCell setViewCell() {
        return new LiveListCell(mContext);
    }

    @Override
    public void setData(Map<String, Object> info, LiveListCell cell, int pos) {
        if (cell != null) {
            cell.setData(info);
        }
    }

    @Override
    public void setListener(final LiveListCell liveListCell, final Map<String, Object> stringObjectMap, final int pos) {
        if (liveListCell != null) {
            liveListCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(stringObjectMap, pos, liveListCell);
                    }
                }
            });
        }
    }
}
