/*
 * Shows a full-width white panel with a title bar and a two-column grid of room users, used to
 * pick one user to connect with. Tapping a user who is not yourself, while no connection is
 * active, marks that user as selected, passes them to OnConnectListener and hides the panel. show
 * clears the adapter's click status and makes the panel visible, and dismiss clears the pending
 * choice and hides it. setData and delete change the adapter's list directly.
 */
package com.mirerix.edu.ui.live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.model.User;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.live.LiveController;
import com.mirerix.edu.ui.live.adapter.LiveUserAdapter;
import com.mirerix.edu.ui.live.cell.LivePageAction;
import com.mirerix.edu.ui.live.cell.LiveUserItem;

import java.util.List;

public class LiveUserManagerView extends LinearLayout {
    private Context mContext;
    private final LiveUserAdapter mUserListAdapter;
    private BaseListAdapter.OnItemClickListener<User, LiveUserItem> onItemClickListener = new BaseListAdapter.OnItemClickListener<User, LiveUserItem>() {
        @Override
        public void onClick(User user, int postion , LiveUserItem liveUserItem) {
            // The tapped user is stored before the checks, so a refused tap still leaves
            // choiceUser set until dismiss clears it.
            choiceUser = user;
            if(choiceUser==null)
                return ;
            if(LiveController.getInstance().curUserid.equals(choiceUser.getId())){
                Toast.makeText(mContext,"连线用户不能为自己",Toast.LENGTH_SHORT).show();
                return ;
            }
            if(LiveController.getInstance().isConnecting) {
                Toast.makeText(mContext,"您正在连线中",Toast.LENGTH_SHORT).show();
                return ;
            }
           
            if(choiceUser!=null) {
                choiceUser.setSelect(true);
            }
            // The adapter's selection is reset around the chosen user before the listener is
            // notified.
            mUserListAdapter.resetSelectStatus(choiceUser) ;
            if(onConnectListener!=null){
                onConnectListener.onConnect(choiceUser);
            }
            // Dismissing after a successful pick also clears choiceUser.
            dismiss();
        }
    } ;
    private User choiceUser ;

    public void setOnConnectListener(OnConnectListener onConnectListener) {
        this.onConnectListener = onConnectListener;
    }

    private OnConnectListener onConnectListener ;

    public interface OnConnectListener{
        void onConnect(User user);
    }

    public LiveUserManagerView(Context context) {
        super(context);
        this.mContext = context ;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);

        LivePageAction livePageAction = new LivePageAction(context);
        livePageAction.setTitle("学生选择");
        // The left action closes the panel; the right action does nothing.
        livePageAction.setOnLivePagerActionListener(new LivePageAction.OnLivePagerActionListener() {
            @Override
            public void onLeft() {
                dismiss();
            }

            @Override
            public void onRight() {

            }
        });
        addView(livePageAction,new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT)) ;
        RecyclerView recycleView = new RecyclerView(context);
        recycleView.setHasFixedSize(true);
        recycleView.addItemDecoration(new RecycleDiv());
        recycleView.setPadding(SystemTools.dp(5) , SystemTools.dp(5) ,
                SystemTools.dp(5) , SystemTools.dp(5));
        // Two columns, so each row holds at most two users.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recycleView.setLayoutManager(gridLayoutManager);

        mUserListAdapter = new LiveUserAdapter(context);
        // The info display is turned on here; LiveUserListView's adapter leaves it at its default.
        mUserListAdapter.setShowInfo(true);
        mUserListAdapter.setOnItemClickListener(onItemClickListener);
        recycleView.setAdapter(mUserListAdapter);
        addView(recycleView,new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds a 10dp top gap to every item after the first row; with two columns, positions 0 and 1
     * have no gap and position 2 starts the second row with one.
     */
    private class RecycleDiv extends RecyclerView.ItemDecoration{

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            if(position>1){
                outRect.set(0 , SystemTools.dp(10) , 0 , 0);
            }
        }
    }

    public void dismiss(){
        choiceUser = null;
        setVisibility(GONE);
    }
    public void show(){
        // The click status is cleared each time the panel opens, so a highlight from an earlier
        // visit does not carry over.
        mUserListAdapter.clearClickStatus() ;
        setVisibility(VISIBLE);
    }


    /**
     * Unlike LiveUserListView, there is no count to update here, and a null list keeps the current
     * users.
     */
    public void setData(List<User> users){
        if(users!=null){
            mUserListAdapter.setList(users);
        }

    }
    /**
     * Removes the first user whose id matches; empty ids and ids not found return without changing
     * the list.
     */
    public void delete(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return ;
        }
        int index = -1 ;
        for( int i=0;i<mUserListAdapter.objectList.size();i++){
            if(mUserListAdapter.objectList.get(i).getId().equals(userId)){
                index = i ;
                break;
            }
        }
        if (mUserListAdapter.objectList.size() - 1 < index || index < 0) {
            return ;
        }
        mUserListAdapter.objectList.remove(index);
        mUserListAdapter.notifyDataSetChanged();
    }
}
