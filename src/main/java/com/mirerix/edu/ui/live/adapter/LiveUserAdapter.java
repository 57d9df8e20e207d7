/*
 * Binds User objects to LiveUserItem rows and keeps click and select flags on the User entries
 * themselves, refreshing the whole list after each change.
 */
package com.mirerix.edu.ui.live.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.User;
import com.mirerix.edu.ui.live.cell.LiveUserItem;

public class LiveUserAdapter extends BaseListAdapter<User, LiveUserItem> {
    /**
     * Read on every bind; setShowInfo does not refresh, so a change appears only as rows are
     * rebound or after notifyDataSetChanged.
     */
    private boolean showInfo = false;

    public LiveUserAdapter(Context context) {
        super(context);
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    @Override
    public LiveUserItem setViewCell() {
        return new LiveUserItem(mContext);
    }

    @Override
    public void setData(User res, LiveUserItem cell, int pos) {
        if (cell != null) {
            cell.setData(res, showInfo);
        }
    }

    @Override
    public void setListener(LiveUserItem view, User obj, int pos) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(obj, pos, view);
                    }

                }
            });
        }
    }

    /**
     * Marks only the entry at pos as clicked and clears the rest; a pos outside 0..size-1 clears
     * every entry.
     */
    private void changeClickStatus(int pos) {
        for (int i = 0; i < objectList.size(); i++) {
            objectList.get(i).setClick(pos == i);
        }
        notifyDataSetChanged();
    }

    /**
     * 取消所有的点击样式
     */
    public void clearClickStatus() {
        for (int i = 0; i < objectList.size(); i++) {
            objectList.get(i).setClick(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Compares by reference, so u must be the exact instance held in the list; any other entry,
     * even an equal one, has its select flag cleared. u's own flag is left as it was, and null
     * does nothing, not even a refresh.
     */
    public void resetSelectStatus(User u) {
        if (u != null) {
            for (User user : objectList) {
                if (user != u) {
                    user.setSelect(false);
                }
            }
            notifyDataSetChanged();
        }
    }
}
