/*
 * Adapts string-keyed maps to MadeListItem cells, with a manager flag and a single selection
 * stored in each map under "select_item". setManager switches the mode for every cell and clears
 * all selections. A cell click selects just that row, refreshes the list and then notifies
 * onItemClickListener.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.ui.cell.MadeListItem;

import java.util.Map;

/**
 * 制作书界面
 */
public class MadeListAdapter extends BaseListAdapter<Map<String, Object>, MadeListItem> {

    private boolean isManager = false;

    public MadeListAdapter(Context context) {
        super(context);
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        // Changing the mode resets select_item to false on every item before the refresh, so no
        // selection survives the switch.
        isManager = manager;
        if (objectList != null && !objectList.isEmpty()) {
            for (Map<String, Object> map : objectList) {
                map.put("select_item", false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public MadeListItem setViewCell() {
        return new MadeListItem(mContext);
    }

    @Override
    public void setData(Map<String, Object> info, MadeListItem cell, int pos) {
        if (cell != null) {
            cell.setData(info, isManager);
        }
    }

    @Override
    public void setListener(final MadeListItem madeListItem, final Map<String, Object> stringObjectMap, final int pos) {
        if (madeListItem != null) {
            madeListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The selection is updated and redrawn before the external listener runs,
                        // so the listener already sees the new select_item values.
                        setStatus(pos);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(stringObjectMap, pos, madeListItem);
                    }
                }
            });
        }
    }

    private void setStatus(int pos) {
        if (objectList == null || objectList.isEmpty()) {
            return;
        }
        // Every map receives a value, so exactly one item is true when pos is in range: pos 1 of 3
        // gives false, true, false. An out-of-range pos leaves all items false.
        for (int i = 0; i < objectList.size(); i++) {
            objectList.get(i).put("select_item", pos == i);
        }
    }

}
