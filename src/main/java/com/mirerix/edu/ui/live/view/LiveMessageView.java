/*
 * Vertical chat list for live messages. append adds one message to the adapter's backing list,
 * refreshes the list and scrolls to the new message, while setData replaces the whole list. Each
 * row shows the sender name, the content and the teacher flag. Row taps go to the adapter's item
 * listener.
 */
package com.mirerix.edu.ui.live.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.MRecyclerView;
import com.mirerix.edu.ui.live.cell.LiveMessageCell;
import com.mirerix.edu.ui.live.im.LiveMessage;

import java.util.List;

public class LiveMessageView extends LinearLayout {


    private final MRecyclerView recyclerView;
    private final LiveMessageAdapter messageAdapter;

    public LiveMessageView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        recyclerView = new MRecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new MyDiv());
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2,-2);
        lp.topMargin = SystemTools.dp(5);
        addView(recyclerView,lp);

        messageAdapter = new LiveMessageAdapter(context);
        recyclerView.setAdapter(messageAdapter);

   }

    public void append(LiveMessage imSdkReciverMessage){

        if(imSdkReciverMessage!=null){
            // Writes straight into the adapter's list, so a full refresh must follow; null
            // messages are ignored.
            messageAdapter.objectList.add(imSdkReciverMessage);
            messageAdapter.notifyDataSetChanged();
            scrollBottom();
        }

    }
    private void scrollBottom() {
        // Targets the last index. This is only called right after an add, so the list is never
        // empty here.
        recyclerView.scrollToPosition(messageAdapter.objectList.size() - 1);

    }

    public void setData(List<LiveMessage> liveMessageList) {

        messageAdapter.setList(liveMessageList);

    }




    private class LiveMessageAdapter extends BaseListAdapter<LiveMessage,LiveMessageCell> {

        public LiveMessageAdapter(Context context) {
            super(context);
        }

        @Override
        public LiveMessageCell setViewCell() {
            return new LiveMessageCell(mContext);
        }

        @Override
        public void setData(LiveMessage item, LiveMessageCell holder, int pos) {
            if(holder!=null){
                // Needs a non-null fromUser; both MessageFactory methods always set one.
                holder.setData(item.getFromUser().getUserName(),item.getContent(), item.isTeacher());
            }
        }

        @Override
        public void setListener(LiveMessageCell holder, final LiveMessage messageHistory, final int pos) {
            if(holder!=null){
                holder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onItemClickListener!=null){
                            onItemClickListener.onClick(messageHistory, pos,holder);
                        }
                    }
                });
            }
        }
    }


    private class MyDiv  extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            int pos = parent.getChildAdapterPosition(view);
            // Adds 5dp above every row except the first, which separates rows without leaving a
            // gap at the top of the list.
            if(pos!=0){
                outRect.set(0,SystemTools.dp(5),0,0);
            }

        }
    }
}
