/*
 * Adapts a list of DubbingInfo items to DunbbingRankCell views on top of BaseListAdapter. It
 * creates a new cell from the adapter's context on request, binds each item together with its
 * position, and forwards cell clicks to the inherited onItemClickListener.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.dataserver.result.dubbing.DubbingInfo;
import com.mirerix.edu.ui.cell.DunbbingRankCell;

public class DunbbingRankAdapter extends BaseListAdapter<DubbingInfo, DunbbingRankCell> {

    public DunbbingRankAdapter(Context context) {
        super(context);
    }

    @Override
    public DunbbingRankCell setViewCell() {
        return new DunbbingRankCell(mContext);
    }

    @Override
    public void setData(DubbingInfo bean, DunbbingRankCell cell, int pos) {
        if (cell != null) {
            cell.setData(bean, pos);
        }
    }

    @Override
    public void setListener(final DunbbingRankCell dunbbingRankCell, final DubbingInfo dubbingInfo, final int pos) {
        if (dunbbingRankCell != null) {
            dunbbingRankCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(dubbingInfo, pos, dunbbingRankCell);
                    }
                }
            });
        }
    }

}
