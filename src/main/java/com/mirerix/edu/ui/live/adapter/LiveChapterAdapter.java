/*
 * Binds LiveChapter items to LiveMaterialItem cards; each tap passes the chapter, its position and
 * the card to BaseListAdapter's item click listener.
 */
package com.mirerix.edu.ui.live.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.LiveChapter;
import com.mirerix.edu.ui.live.cell.LiveMaterialItem;

public class LiveChapterAdapter extends BaseListAdapter<LiveChapter, LiveMaterialItem> {

    public LiveChapterAdapter(Context context) {
        super(context);
    }

    @Override
    public LiveMaterialItem setViewCell() {
        return new LiveMaterialItem(mContext);
    }

    @Override
    public void setData(LiveChapter res, LiveMaterialItem cell, int pos) {
        if (cell != null) {
            // Unlike the book adapter, the type badge is shown here, and isVideo picks its label:
            // true gives 视频, false gives 绘本. res must be non-null.
            cell.setData(res.getPhotoCoverUrl(), res.getTitle(), res.isVideo(), true);
        }
    }

    @Override
    public void setListener(LiveMaterialItem view, LiveChapter obj, int pos) {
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
}
