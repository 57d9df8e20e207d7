/*
 * Adapts notice maps to NoticeCell views for BaseListAdapter: setViewCell makes the cell, setData
 * fills it from the map, and setListener makes the whole cell clickable, passing the row map, its
 * position and the cell to the shared onItemClickListener.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.ui.cell.NoticeCell;

import java.util.Map;

/**
 * Binds notice map rows to NoticeCell views; a tap on a row is reported to onItemClickListener.
 */
public class NoticListAdapter extends BaseListAdapter<Map<String, Object>, NoticeCell> {

    public NoticListAdapter(Context context) {
        super(context);
    }

    @Override
    public NoticeCell setViewCell() {
        return new NoticeCell(mContext);
    }

    @Override
    public void setData(Map<String, Object> info, NoticeCell cell, int pos) {
        if (cell != null) {
            cell.setData(info);
        }
    }

    @Override
    public void setListener(final NoticeCell cell, final Map<String, Object> info, final int pos) {
        if (cell != null) {
            // Each call replaces the cell's earlier listener, so a click reports the map and
            // position from the latest call.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a listener set after binding still receives the
                    // click.
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(info, pos, cell);
                    }
                }
            });
        }
    }
}
