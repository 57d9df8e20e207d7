/*
 * A popup menu for one user in a live session, with a connect/hang-up toggle and a kick item that
 * starts hidden. A pointer image sits above the row so the popup can point down at the tapped
 * user. The toggle keeps its state in isConnect, which a tap flips and setConnectStyle overwrites.
 * The label, icon and listener callback always follow that flag, and any tap dismisses the popup.
 */
package com.mirerix.edu.ui.live.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;

public class UserPopView extends PopupWindow{
    /**
     * Despite its name, this holds the OnUserMenuListener. It is checked for null before each
     * callback.
     */
    private OnUserMenuListener onMuteListener;
    private final ImageView ltopIm;
    private final TextView MeTv;

    public void setOnUserMenuListener(OnUserMenuListener onMuteListener) {
        this.onMuteListener = onMuteListener;
    }

    /**
     * True means a connection is active, so the left item shows the hang-up icon and label.
     */
    private boolean isConnect;


    public interface OnUserMenuListener {
        void onConnect();
        void onDisConnect();
        void onDelete();
    }


    public UserPopView(Context context) {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        Drawable drawable = context.getResources().getDrawable(R.drawable.transparent);
        setBackgroundDrawable(drawable);

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        LinearLayout contentLin = new LinearLayout(context);
        contentLin.setOrientation(LinearLayout.VERTICAL);

        ImageView topImageView = new ImageView(context);
        topImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        topImageView.setImageResource(R.drawable.top_sj_view);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The -3dp bottom margin lets the pointer overlap the row's background so the two look
        // joined.
        imageParams.bottomMargin = -SystemTools.dp(3);
        contentLin.addView(topImageView, imageParams);


        LinearLayout topLin = new LinearLayout(context);
        topLin.setBackgroundResource(R.drawable.top_mater_view2);
        topLin.setOrientation(LinearLayout.HORIZONTAL);
        topLin.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams topLinParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topLinParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLin.addView(topLin,topLinParams);

        LinearLayout leftContentLin = new LinearLayout(context);
        leftContentLin.setPadding(SystemTools.dp(10), SystemTools.dp(6), SystemTools.dp(10), SystemTools.dp(6));
        leftContentLin.setOrientation(LinearLayout.VERTICAL);
        leftContentLin.setGravity(Gravity.CENTER_HORIZONTAL);
        leftContentLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, then picks the branch from the new value. Example: from false, a
                // tap sets isConnect to true, shows gd_btn and 挂断, and calls onConnect. The next
                // tap goes back to 连线 and calls onDisConnect.
                isConnect = !isConnect;
                if(isConnect){
                    ltopIm.setImageResource(R.drawable.gd_btn);
                    MeTv.setText("挂断");
                    if(onMuteListener !=null){
                        onMuteListener.onConnect();
                    }
                }else {
                    MeTv.setText("连线");
                    ltopIm.setImageResource(R.drawable.dh_btn);
                    if(onMuteListener !=null){
                        onMuteListener.onDisConnect();
                    }
                }
                dismiss();

            }
        });

        topLin.addView(leftContentLin, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ltopIm = new ImageView(context);
        ltopIm.setImageResource(R.drawable.dh_btn);
        leftContentLin.addView(ltopIm, new LinearLayout.LayoutParams(SystemTools.dp(25), SystemTools.dp(25)));

        MeTv = new TextView(context);
        MeTv.setText("连线");
        MeTv.setTextSize(14);
        MeTv.setPadding(0,SystemTools.dp(5),0,0);
        MeTv.setTextColor(0xffffffff);
        leftContentLin.addView(MeTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout rightContentLin = new LinearLayout(context);
        rightContentLin.setOrientation(LinearLayout.VERTICAL);
        // Starts GONE, so the kick item takes no space. Its onDelete callback can fire only after
        // it is made visible.
        rightContentLin.setVisibility(View.GONE);
        rightContentLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onMuteListener!=null){
                    onMuteListener.onDelete();
                }
                dismiss();
            }
        });
        rightContentLin.setPadding(SystemTools.dp(10), SystemTools.dp(6), SystemTools.dp(10), SystemTools.dp(6));
        topLin.addView(rightContentLin, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView rtopIm = new ImageView(context);
        rtopIm.setImageResource(R.drawable.tc_btn);
        rightContentLin.addView(rtopIm , new LinearLayout.LayoutParams(SystemTools.dp(25), SystemTools.dp(25)));

        TextView rtopTv = new TextView(context);
        rtopTv.setText("踢出");
        rtopTv.setPadding(0,SystemTools.dp(5),0,0);
        rtopTv.setTextSize(14);
        rtopTv.setTextColor(0xffffffff);
        rightContentLin.addView(rtopTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        setContentView(contentLin);
        update();
    }

    /**
     * Use this to match the toggle to the real call state before showing the popup. It sets the
     * flag, icon and label without calling the listener or dismissing. After
     * setConnectStyle(true), the next tap flips to false and calls onDisConnect.
     */
    public void setConnectStyle(boolean isConnect){
        this.isConnect = isConnect;
        if(isConnect){
            ltopIm.setImageResource(R.drawable.gd_btn);
            MeTv.setText("挂断");
        }else {
            MeTv.setText("连线");
            ltopIm.setImageResource(R.drawable.dh_btn);
        }
    }

}
