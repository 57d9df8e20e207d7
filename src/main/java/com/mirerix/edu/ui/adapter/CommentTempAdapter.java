/*
 * Shows CommentTempModel rows in CommentTempCell views, and every cell gets the same showSelect
 * flag. A tap on a cell is passed to the inherited onItemClickListener with that row's model and
 * position.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.CommentTempModel;
import com.mirerix.edu.ui.cell.CommentTempCell;

public class CommentTempAdapter extends BaseListAdapter<CommentTempModel, CommentTempCell> {
private boolean showSelect;

    /**
     * Calls notifyDataSetChanged, so rows already on screen are bound again with the new flag
     * straight away.
     */
    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        notifyDataSetChanged();
    }

    public boolean isShowSelect() {
        return showSelect;
    }

    public CommentTempAdapter(Context context) {
        super(context);
    }

    @Override
    public CommentTempCell setViewCell() {
        return new CommentTempCell(mContext);
    }

    @Override
    public void setData(CommentTempModel commentTempModel, CommentTempCell commentTempCell, int pos) {
        if(commentTempCell!=null){
            commentTempCell.setData(commentTempModel, showSelect);
        }
    }

    @Override
    public void setListener(CommentTempCell commentTempCell, CommentTempModel commentTempModel, int pos) {
        if(commentTempCell!=null){
            commentTempCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up when the tap happens, so one set after binding
                    // still receives it.
                    if(onItemClickListener!=null){
                        onItemClickListener.onClick(commentTempModel,pos, commentTempCell);
                    }
                }
            });
        }
    }
}
