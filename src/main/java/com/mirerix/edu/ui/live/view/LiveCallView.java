/*
 * Full-screen black call prompt with an avatar, a status line and bottom buttons. show picks one
 * of two button sets. When isTeacher is true, the refuse/accept pair is shown and the caller's
 * name and avatar are fetched from the room-user API. Otherwise only a single hang-up button
 * appears, with a waiting text. Every button first calls dissim, which hides the view and clears
 * the stored user, and then reports to the listener.
 */
package com.mirerix.edu.ui.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.model.User;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.CircleImageView;
import com.mirerix.edu.ui.live.im.ImUser;

public class LiveCallView  extends FrameLayout {


    /**
     * Set by show and cleared by dissim; button handlers copy it before calling dissim so the
     * listener still receives it.
     */
    private ImUser user;
    private Context mContext;

    public void setOnLiveCallListener(OnLiveCallListener onLiveCallListener) {
        this.onLiveCallListener = onLiveCallListener;
    }

    private OnLiveCallListener onLiveCallListener;
    private final LinearLayout reciverCon;
    private final TextView desView;
    private final CircleImageView circleImageView;
    private final TextView cancelTv;
    public LiveCallView(@NonNull Context context) {
        super(context);
        mContext = context;
        this.setBackgroundColor(0xff000000);

        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams lp = new LayoutParams(-2,-2);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = SystemTools.dp(50);
        addView(linear,lp);

        circleImageView = new CircleImageView(context);
        circleImageView.setImageResource(R.drawable.touxiang);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SystemTools.dp(80),SystemTools.dp(80));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linear.addView(circleImageView,layoutParams);

        desView = new TextView(context);
        desView.setTextSize(14);
        desView.setTextColor(0xffffffff);
        layoutParams = new LinearLayout.LayoutParams(-2,-2);
        layoutParams.setMargins(0,SystemTools.dp(15),0,0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linear.addView(desView,layoutParams);


        // Refuse and accept buttons, shown only on the isTeacher path of show.
        reciverCon = new LinearLayout(context);
        reciverCon.setVisibility(GONE);
        reciverCon.setGravity(Gravity.CENTER_VERTICAL);
        reciverCon.setOrientation(LinearLayout.HORIZONTAL);
        lp = new LayoutParams(-2,-2);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.bottomMargin = SystemTools.dp(50);
        addView(reciverCon, lp);

        TextView tv = new TextView(context);
        tv.setTextSize(15);
        tv.setTextColor(0xffffffff);
        tv.setText("挂断");
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // onRefuse receives no user, so nothing is copied before dissim here.
                dissim();
                if(onLiveCallListener!=null){
                    onLiveCallListener.onRefuse();
                }
            }
        });
        tv.setCompoundDrawablePadding(SystemTools.dp(10));
        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_call_cancel,0,0);
        reciverCon.addView(tv,new LinearLayout.LayoutParams(-2,-2));


        tv = new TextView(context);
        tv.setTextSize(15);
        tv.setTextColor(0xffffffff);
        tv.setText("接受");
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before dissim, which nulls the field.
                ImUser user = LiveCallView.this.user;
                dissim();
                if(onLiveCallListener!=null){
                    onLiveCallListener.onAgree(user);
                }
            }
        });
        tv.setCompoundDrawablePadding(SystemTools.dp(10));
        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_call_agree,0,0);
        layoutParams = new LinearLayout.LayoutParams(-2,-2);
        layoutParams.setMargins(SystemTools.dp(50),0,0,0);
        reciverCon.addView(tv,layoutParams);

        // Lone hang-up button for the waiting side; show always makes it and reciverCon mutually
        // exclusive.
        cancelTv = new TextView(context);
        cancelTv.setTextSize(15);
        cancelTv.setVisibility(GONE);
        cancelTv.setGravity(Gravity.CENTER_HORIZONTAL);
        cancelTv.setTextColor(0xffffffff);
        cancelTv.setText("挂断");
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ImUser user = LiveCallView.this.user;
                dissim();
                if(onLiveCallListener!=null){
                    onLiveCallListener.onCancel(user);
                }
            }
        });
        cancelTv.setCompoundDrawablePadding(SystemTools.dp(10));
        cancelTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_call_cancel,0,0);
        lp = new LayoutParams(-2,-2);
        lp.bottomMargin = SystemTools.dp(50);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addView(cancelTv, lp);


    }

    public void show(boolean isTeacher, ImUser user) {

        this.user = user;
        // A non-empty avatar loads right away; on the isTeacher path the API response may then
        // replace it.
        if(user!=null&& !TextUtils.isEmpty(user.getAvatar())){
           Glide.with(mContext).load(user.getAvatar()).into(circleImageView);
        }

        this.setVisibility(VISIBLE);
        reciverCon.setVisibility(isTeacher ? VISIBLE : GONE);
        cancelTv.setVisibility(isTeacher ? GONE : VISIBLE);
        if(isTeacher){
            // The status text changes only if the call succeeds with a non-null User. Until then,
            // or on failure, it keeps whatever text it had before.
            MyApplication.apiClient.getRoomUserInfo(user.getTeacherId(), new ApiClient.OnCcListener() {
                @Override
                public void onResponse(ApiResult result) {
                    if(result.isOk()){
                        User user = (User) result.getResult();
                        if(user!=null){
                            desView.setText(user.getSurname()+"发起了直播");
                            Glide.with(mContext).load(user.getAvatarUrl()).into(circleImageView);
                        }
                    }
                }
            });

        }else{
            desView.setText("等待对方确认");
        }

    }

    /**
     * Does not reset the avatar image, so a later show with no avatar keeps the last one loaded.
     */
    public void dissim() {
        this.setVisibility(GONE);
        this.user = null;
    }

    /**
     * onAgree and onCancel receive the user passed to show; onRefuse receives nothing.
     */
    public interface OnLiveCallListener{
        void onAgree(ImUser user);
        void onRefuse();
        void onCancel(ImUser user);

    }
}
