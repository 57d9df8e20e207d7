/*
 * Shows a list of key-value maps in CollectionListItem cells with single selection. Each map
 * carries a "select_item" Boolean: a tap marks the tapped row true and every other row false,
 * redraws the list, then passes the tap to onItemClickListener. Switching manager mode clears
 * every selection flag and passes the mode to each cell on bind.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.ui.cell.CollectionListItem;

import java.util.Map;

public class CollectionListAdapter extends BaseListAdapter<Map<String, Object>, CollectionListItem> {
    private boolean isManager = false;

    public CollectionListAdapter(Context context) {
        super(context);
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
        // Entering or leaving manager mode drops any earlier selection. The maps held in
        // objectList are changed in place, not replaced.
        if (objectList != null && !objectList.isEmpty()) {
            for (Map<String, Object> stringObjectMap : objectList)
                stringObjectMap.put("select_item", false);
        }
        notifyDataSetChanged();
    }

    @Override
    public CollectionListItem setViewCell() {
        return new CollectionListItem(mContext);
    }

    @Override
    public void setData(Map<String, Object> stringObjectMap, CollectionListItem collectionListItem, int pos) {
        if (collectionListItem != null) {
            collectionListItem.setData(stringObjectMap, isManager);
        }
    }

    @Override
    public void setListener(CollectionListItem collectionListItem, Map<String, Object> stringObjectMap, int pos) {
        if (collectionListItem != null) {
            collectionListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from marking or redrawing is swallowed, so the tap is still
                    // passed on below.
                    try {
                        setStatus(pos);
                        notifyDataSetChanged();
                    } catch (Exception ex) {

                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(stringObjectMap, pos, collectionListItem);
                    }
                }
            });
        }
    }

    /**
     * Writes select_item into every row. For pos 2 in a list of four, rows 0, 1 and 3 get false
     * and row 2 gets true. A pos outside the list leaves every row false.
     */
    private void setStatus(int pos) {
        if (objectList != null && !objectList.isEmpty()) {
            for (int i = 0; i < objectList.size(); i++) {
                objectList.get(i).put("select_item", pos == i);
            }
        }
    }
}
