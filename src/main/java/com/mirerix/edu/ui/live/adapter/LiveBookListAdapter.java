/*
 * Binds LivePlayRes items to LiveMaterialItem cards through BaseListAdapter: setViewCell creates a
 * card, setData fills it, and setListener routes each tap to the shared item click listener.
 */
package com.mirerix.edu.ui.live.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.LivePlayRes;
import com.mirerix.edu.ui.live.cell.LiveMaterialItem;

public class LiveBookListAdapter extends BaseListAdapter<LivePlayRes, LiveMaterialItem> {

    public LiveBookListAdapter(Context context) {
        super(context);
    }

    @Override
    public LiveMaterialItem setViewCell() {
        return new LiveMaterialItem(mContext);
    }

    @Override
    public void setData(LivePlayRes res, LiveMaterialItem cell, int pos) {
        if (cell != null) {
            // The badge stays hidden because the last argument is false. The video flag is true
            // only when getBookType equals the literal "bookType", and calling equals on the
            // literal avoids a null pointer when the type is null. res itself must be non-null.
            cell.setData(res.getPhotoCoverUrl(), res.getTitle(), "bookType".equals(res.getBookType()), false);
        }
    }

    @Override
    public void setListener(LiveMaterialItem view, LivePlayRes obj, int pos) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after binding still receives
                    // clicks.
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(obj, pos, view);
                    }
                }
            });
        }
    }
}
