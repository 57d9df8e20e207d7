/*
 * Shows the live room's top bar: a rounded panel with the host's avatar and name, a horizontal
 * list of room users, and a tappable count badge. setLiveUserId fills the host panel from an
 * asynchronous API call, while setData and delete change the adapter's list and refresh the count
 * from its size. Tapping a user opens a shared UserPopView whose connect, disconnect and delete
 * actions update the tapped user and forward it to OnLiveUserListener. The connect checks read the
 * current user and connection state from the LiveController singleton.
 */
package com.mirerix.edu.ui.live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.model.User;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.component.CircleImageView;
import com.mirerix.edu.ui.component.MRecyclerView;
import com.mirerix.edu.ui.live.LiveController;
import com.mirerix.edu.ui.live.adapter.LiveUserAdapter;
import com.mirerix.edu.ui.live.cell.LiveUserItem;
import com.mirerix.edu.ui.live.cell.UserPopView;

import java.util.List;

public class LiveUserListView extends LinearLayout {
    private final LiveUserAdapter mUserListAdapter;
    private final TextView peopleCountTv;
    private final TextView nameView;
    private Context mContext;
    /**
     * Created on the first user tap and reused for every later tap, so only one menu instance
     * exists.
     */
    private UserPopView userPopView ;
    private final CircleImageView liveUserAvatar;
    private final MRecyclerView recyclerView;
    private OnLiveUserListener onLiveUserListener;

    private BaseListAdapter.OnItemClickListener<User, LiveUserItem> onItemClickListener = new BaseListAdapter.OnItemClickListener<User, LiveUserItem>() {
        @Override
        public void onClick(final User curUser , int position , LiveUserItem item) {
            if(curUser==null){
                return;
            }
            if(userPopView ==null){
                userPopView = new UserPopView(mContext) ;
            }

            // The connected style is used only when this user is the current connect target and a
            // connection is active at that moment.
            userPopView.setConnectStyle(LiveController.getInstance().connectUserId.equals(curUser.getId())&&LiveController.getInstance().isConnecting);

            // The menu listener is replaced on every tap, so the actions always refer to the user
            // tapped last.
            userPopView.setOnUserMenuListener(new UserPopView.OnUserMenuListener() {
                @Override
                public void onConnect() {
                    // Connecting to yourself is rejected with a toast before any state changes.
                    if(LiveController.getInstance().curUserid.equals(curUser.getId())){
                        Toast.makeText(mContext ,"连线用户不能为自己",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    // Only one connection at a time: while one is active, a new connect request is
                    // refused with a toast.
                    if(LiveController.getInstance().isConnecting) {
                        Toast.makeText(mContext,"您正在连线中",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    // The user is marked as selected and the adapter's click status is cleared
                    // before the listener hears about the connect.
                    curUser.setSelect(true);
                    mUserListAdapter.clearClickStatus();
                    if(onLiveUserListener!=null){
                        onLiveUserListener.onConnect(curUser);
                    }
                }

                @Override
                public void onDisConnect() {
                    // Disconnect reverses the connect steps: it clears the selection, resets the
                    // click status and then notifies the listener.
                    curUser.setSelect(false);
                    mUserListAdapter.clearClickStatus();
                    if(onLiveUserListener!=null){
                        onLiveUserListener.onDisConnect(curUser);
                    }
                }
                @Override
                public void onDelete() {
                    // The user is removed from the local list and the count is updated before the
                    // listener is told about the delete.
                    delete(curUser.getId());
                    if(onLiveUserListener!=null){
                        onLiveUserListener.onDelete(curUser);
                    }
                }

            });
            userPopView.showAsDropDown(item);
        }
    } ;

    public void setOnLiveUserListener(OnLiveUserListener onLiveUserListener) {

        this.onLiveUserListener = onLiveUserListener;
    }

    public interface OnLiveUserListener {
        void onManagerUser();
        void onConnect(User user) ;
        void onDisConnect(User user) ;
        void onDelete(User user) ;
    }

    public LiveUserListView(Context context) {
        super(context);
        this.mContext = context ;
        setOrientation(LinearLayout.HORIZONTAL);
        // The bar has a fixed 30dp height, and the recycler below matches this height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemTools.dp(30)));
        LinearLayout mainlayout = new LinearLayout(context) ;
        mainlayout.setOrientation(LinearLayout.HORIZONTAL);
        // Translucent black with rounded corners, the same colour as the count badge's background
        // below.
        SystemTools.setCornerBackground(mainlayout , 20 , 20 , 20 , 20 ,0x90000000);
        addView(mainlayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,Gravity.CENTER_VERTICAL));

        liveUserAvatar = new CircleImageView(context);
        liveUserAvatar.setImageResource(R.drawable.user_def);
        mainlayout.addView(liveUserAvatar,LayoutHelper.createLinear(30,30));

        nameView = new TextView(context);
        nameView.setTextSize(14);
        nameView.setTextColor(Color.WHITE);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setMaxWidth(SystemTools.dp(150));
        // Placeholder text shown until a successful setLiveUserId response replaces it.
        nameView.setText("正在加载中.");
        nameView.setGravity(Gravity.CENTER);
        mainlayout.addView(nameView,LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,Gravity.CENTER_VERTICAL , 10 , 0 , 10 ,0));

        recyclerView = new MRecyclerView(context);
        recyclerView.setHasFixedSize(true);
        // Adds the 8dp gaps between avatars that MyDiv computes.
        recyclerView.addItemDecoration(new MyDiv());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) ;
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.MATCH_PARENT) ;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        layoutParams.leftMargin = SystemTools.dp(15) ;
        addView(recyclerView , layoutParams );
        mUserListAdapter = new LiveUserAdapter(context);
        mUserListAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(mUserListAdapter);

        peopleCountTv = new TextView(context);
        peopleCountTv.setTextSize(15);
        // Placeholder count shown until setData or delete sets the real size.
        peopleCountTv.setText("0人");
        peopleCountTv.setTextColor(Color.WHITE);
        // Tapping the count badge is the only path to onManagerUser.
        peopleCountTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onLiveUserListener!=null){
                    onLiveUserListener.onManagerUser();
                }
            }
        });
        peopleCountTv.setGravity(Gravity.CENTER);
        peopleCountTv.setPadding(SystemTools.dp(10) , SystemTools.dp(5) , SystemTools.dp(10) , SystemTools.dp(5));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0x90000000);
        drawable.setCornerRadius(SystemTools.dp(15));
        peopleCountTv.setBackground(drawable);
        layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL ;
        layoutParams.leftMargin = SystemTools.dp(15);
        addView(peopleCountTv , layoutParams );

    }
    public void showUserListView(boolean isShow){
        // Hides only the user list and the count; the host avatar and name panel stay visible.
        recyclerView.setVisibility(isShow?VISIBLE:GONE);
        peopleCountTv.setVisibility( isShow?VISIBLE:GONE);
    }

    public void setLiveUserId(String content){
        // String.valueOf turns a null id into the text "null", so the request is still sent.
        MyApplication.apiClient.getRoomUserInfo(String.valueOf(content), new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult apiResult) {
                // Any exception in handling the response, such as a failed cast or a null user, is
                // logged and leaves the placeholder in place.
                try {
                    // Responses that are not OK are ignored and the host panel stays unchanged.
                    if (apiResult.isOk()) {
                        User user = (User)apiResult.getResult();
                        Utils.showImages(mContext, user.getAvatarUrl(), liveUserAvatar);
                        nameView.setText(user.getSurname());
                    }
                }catch (Exception e){
                    Logger.e("SelectableRoundedImageView" , e);
                }
            }
        });
    }

    /**
     * Puts an 8dp left gap before every item except the first; for three users, items 1 and 2 get
     * the gap. A view with no adapter position (-1) also gets the gap.
     */
    private class MyDiv extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if(position!=0){
                outRect.set(SystemTools.dp(8),0,0,0);
            }
        }
    }



    public void setData(List<User> users){
        // A null list is ignored, so the previous users and count stay.
        if(users!=null){
            mUserListAdapter.setList(users);
            // The count is read back from the adapter's list after setList, not from the argument.
            peopleCountTv.setText(mUserListAdapter.objectList.size() + "人");
        }
    }
    /**
     * Removes the first user with a matching id; empty or null ids are ignored, and if there are
     * duplicates, later matches stay.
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
        // The bounds check also covers the not-found case (index -1), which leaves the list
        // unchanged.
        if (mUserListAdapter.objectList.size() - 1 >= index && index >= 0) {
            mUserListAdapter.objectList.remove(index);
            // The whole list is rebound rather than a single removal being animated.
            mUserListAdapter.notifyDataSetChanged();
        }
        // The count is refreshed even when nothing was removed.
        peopleCountTv.setText(mUserListAdapter.objectList.size() + "人");
    }

}
