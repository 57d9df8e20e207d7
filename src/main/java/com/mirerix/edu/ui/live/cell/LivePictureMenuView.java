/*
 * A horizontal overlay bar for stepping through pictures, built entirely in the constructor from
 * two image buttons and a text button. Each button forwards its tap to the one OnPicMenuListener
 * set through the setter, and does nothing while that listener is null. The bar keeps no state of
 * its own beyond that listener reference. The exit button starts hidden, so a caller must make it
 * visible before it can be tapped.
 */
package com.mirerix.edu.ui.live.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;

public class LivePictureMenuView extends LinearLayout {
    /**
     * Read on every click rather than captured at construction, so the listener can be set or
     * replaced at any time after the view is built.
     */
    private OnPicMenuListener onPicMenuListener;

    public void setOnPicMenuListener(OnPicMenuListener onPicMenuListener) {
        this.onPicMenuListener = onPicMenuListener;
    }

    public interface OnPicMenuListener{
        void onNext();
        void onBefore();
        void onExit();
    }

    public LivePictureMenuView(Context context) {
        super(context);

        // The fixed 40dp height with full width is set here, but a parent that adds this view with
        // its own layout params replaces them. 0x90000000 is black with alpha 0x90, a translucent
        // dark strip.
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(0x90000000);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemTools.dp(40)));

        ImageView topMenu = new ImageView(context);
        topMenu.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        topMenu.setImageResource(R.mipmap.ic_live_before);
        topMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPicMenuListener!=null){
                    onPicMenuListener.onBefore();
                }
            }
        });
        // Both image buttons get a 15 left margin and vertical centring, so they sit in a row from
        // the left edge.
        addView(topMenu, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL,15,0,0,0));

        ImageView bottomMenu = new ImageView(context);
        bottomMenu.setImageResource(R.mipmap.ic_live_next);
        bottomMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPicMenuListener!=null){
                    onPicMenuListener.onNext();
                }
            }
        });
        addView(bottomMenu, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL,15,0,0,0));

        TextView connect = new TextView(context);
        connect.setTextSize(15);
        // Starts as GONE, so the exit text takes no space and gets no taps until some caller sets
        // it visible.
        connect.setVisibility(View.GONE);
        connect.setTextColor(Color.WHITE);
        connect.setText("退出");
        connect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPicMenuListener!=null){
                    onPicMenuListener.onExit();
                }
            }
        });
        connect.setGravity(Gravity.CENTER_HORIZONTAL);
        // The exit icon is drawn above the label, and the gravity centres the label under it
        // within the fixed 65dp width.
        connect.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.live_exit,0,0);
        connect.setCompoundDrawablePadding(SystemTools.dp(5));
        connect.setBackground(setBG(context.getResources().getColor(R.color.color_mic)));
        connect.setPadding(0,SystemTools.dp(15),0,SystemTools.dp(15));
        addView(connect, new LinearLayout.LayoutParams(SystemTools.dp(65), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Drawable setBG(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        float r = SystemTools.dp(5);
        // GradientDrawable reads eight values as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left. With r = 5dp, only the two left corners are rounded, so
        // the button looks attached to the right edge of the bar.
        float[] radius = new float[8];
        radius[0] = r;
        radius[1] = r;
        radius[2] = 0;
        radius[3] = 0;
        radius[4] = 0;
        radius[5] = 0;
        radius[6] = r;
        radius[7] = r;
        shape.setCornerRadii(radius);
        return shape;
    }
}
