/*
 * A popup with two mute toggles, one for the current user and one for students, drawn as a row of
 * icon-plus-label items over a small pointer image. Each tap flips that item's own boolean, swaps
 * its icon, reports the new value to the OnMuteListener and then closes the popup. The two flags
 * start false and persist while this instance lives, so reopening the same popup shows the last
 * state. The student item is shown only if LiveController reports that the current user is a
 * teacher, and that check runs once, at construction.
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
import com.mirerix.edu.ui.live.LiveController;

public class MutePopView extends PopupWindow{
    private OnMuteListener onMuteListener;
    private final ImageView ltopIm;
    private final ImageView rtopIm;

    public void setOnMuteListener(OnMuteListener onMuteListener) {
        this.onMuteListener = onMuteListener;
    }

    /**
     * These flags change only through taps inside this popup; no setter exists. A caller that
     * mutes by other means must read isMeMute/isStuMute, since the popup will not match.
     */
    private boolean isMeMute;
    private boolean isStuMute;

    public interface OnMuteListener{
        void onMuteMe(boolean isMeMute);
        void onMuteStu(boolean isStuMute);
    }


    public MutePopView(Context context){
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set with outside-touch enabled so that a tap outside the popup
        // closes it. Focusable also lets the back key dismiss it.
        Drawable drawable = context.getResources().getDrawable(R.drawable.transparent);
        setBackgroundDrawable(drawable);

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        LinearLayout contentLin = new LinearLayout(context);
        contentLin.setOrientation(LinearLayout.VERTICAL);

        LinearLayout topLin = new LinearLayout(context);
        topLin.setBackgroundResource(R.drawable.top_mater_view2);
        topLin.setOrientation(LinearLayout.HORIZONTAL);
        topLin.setGravity(Gravity.CENTER_VERTICAL);
        // The row is centred horizontally so it lines up with the pointer image below it, which is
        // also centred.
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
                // The order is flip, redraw, notify, then dismiss. Example: on the first tap
                // isMeMute goes from false to true, the icon becomes gb_btn, and onMuteMe(true) is
                // called.
                isMeMute = !isMeMute;
                ltopIm.setImageResource(isMeMute?R.drawable.gb_btn: R.drawable.yy_btn);
                if(onMuteListener !=null){
                    onMuteListener.onMuteMe(isMeMute);
                }
                dismiss();

            }
        });

        topLin.addView(leftContentLin, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ltopIm = new ImageView(context);
        ltopIm.setImageResource(R.drawable.yy_btn);
        leftContentLin.addView(ltopIm, new LinearLayout.LayoutParams(SystemTools.dp(25), SystemTools.dp(25)));

        TextView ltopTv = new TextView(context);
        ltopTv.setText("自己");
        ltopTv.setTextSize(14);
        ltopTv.setPadding(0,SystemTools.dp(5),0,0);
        ltopTv.setTextColor(0xffffffff);
        leftContentLin.addView(ltopTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout rightContentLin = new LinearLayout(context);
        rightContentLin.setOrientation(LinearLayout.VERTICAL);
        // The teacher check is read only here. If the user's role changes later, the item's
        // visibility stays as it was when this popup was built.
        rightContentLin.setVisibility(LiveController.getInstance().curUserIsTeacher?View.VISIBLE:View.GONE);
        rightContentLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left item. A second tap, say, sets isStuMute back to false, restores
                // yy_btn and calls onMuteStu(false).
                isStuMute = !isStuMute;
                rtopIm.setImageResource(isStuMute?R.drawable.gb_btn:R.drawable.yy_btn);
                if(onMuteListener!=null){
                    onMuteListener.onMuteStu(isStuMute);
                }
                dismiss();
            }
        });
        rightContentLin.setPadding(SystemTools.dp(10), SystemTools.dp(6), SystemTools.dp(10), SystemTools.dp(6));
        topLin.addView(rightContentLin, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Assigned after the click listener above is created, which is fine because that listener
        // reads rtopIm only when tapped, and the constructor has finished by then.
        rtopIm = new ImageView(context);
        rtopIm.setImageResource(R.drawable.yy_btn);
        rightContentLin.addView(rtopIm , new LinearLayout.LayoutParams(SystemTools.dp(25), SystemTools.dp(25)));

        TextView rtopTv = new TextView(context);
        rtopTv.setText("学生");
        rtopTv.setPadding(0,SystemTools.dp(5),0,0);
        rtopTv.setTextSize(14);
        rtopTv.setTextColor(0xffffffff);
        rightContentLin.addView(rtopTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView bottomIm = new ImageView(context);
        bottomIm.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bottomIm.setImageResource(R.drawable.buttom_sj_view);
        LinearLayout.LayoutParams bInmageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        bInmageParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The -3dp top margin pulls the pointer image up under the row, so the two appear joined
        // with no seam.
        bInmageParams.topMargin = -SystemTools.dp(3);
        contentLin.addView(bottomIm,bInmageParams);

        setContentView(contentLin);
        // Applies the size and touch settings to the new content before the popup is first shown.
        update();
    }

    public boolean isMeMute() {
        return isMeMute;
    }

    public boolean isStuMute() {
        return isStuMute;
    }
}
