/*
 * Shows Comment models in CommentItem cells. Each cell is given the adapter's
 * OnCommentItemClickListener, so clicks go through the cell's own listener interface rather than
 * the inherited onItemClickListener.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.Comment;
import com.mirerix.edu.ui.cell.CommentItem;

public class CommentListAdapter extends BaseListAdapter<Comment, CommentItem> {
    /**
     * Only read in setListener when a cell is bound. It may be null, and changing it does not
     * reach cells bound earlier.
     */
    private CommentItem.OnCommentItemClickListener onCommentItemClickListener;

    public void setOnCommentItemClickListener(CommentItem.OnCommentItemClickListener onCommentItemClickListener) {
        this.onCommentItemClickListener = onCommentItemClickListener;
    }

    public CommentListAdapter(Context context) {
        super(context);
    }

    @Override
    public CommentItem setViewCell() {
        return new CommentItem(mContext);
    }

    @Override
    public void setData(Comment comment, CommentItem commentItem, int pos) {
        if(commentItem!=null){
            commentItem.setData(comment);
        }
    }

    @Override
    public void setListener(CommentItem commentItem, Comment comment, int pos) {
        if(commentItem!=null){
            commentItem.setOnCommentItemClickListener(onCommentItemClickListener);
        }
    }
}
