/*
 * Builds a page header bar in a FrameLayout: a back image at the left, a title centred across the
 * whole bar, and a right-hand container for views the caller supplies. Taps on the back image and
 * on the right container both go to one OnLivePagerActionListener. The listener may be set or
 * replaced at any time, because it is read only when a tap happens.
 */
package com.mirerix.edu.ui.live.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;

public class LivePageAction extends FrameLayout {
    private final ImageView backImg;
    private final TextView titleView;
    private final FrameLayout rightCon;
    private OnLivePagerActionListener onLivePagerActionListener;

    public void setOnLivePagerActionListener(OnLivePagerActionListener onLivePagerActionListener) {
        this.onLivePagerActionListener = onLivePagerActionListener;
    }

    public LivePageAction(@NonNull Context context) {
        super(context);
        setPadding(SystemTools.dp(15), SystemTools.dp(10), SystemTools.dp(15), SystemTools.dp(10));
        setBackgroundColor(context.getResources().getColor(R.color.color_mic));
        backImg = new ImageView(context);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onLivePagerActionListener != null) {
                    onLivePagerActionListener.onLeft();
                }
            }
        });
        backImg.setImageResource(R.drawable.ic_player_back);
        // All three children share one FrameLayout, so they overlap instead of lining up, and a
        // long title can run under the back image or the right container.
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(backImg, layoutParams);
        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(0xffffffff);
        layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER;
        addView(titleView, layoutParams);
        rightCon = new FrameLayout(context);
        // Only taps on the container itself are routed to onRight; views placed in it come through
        // addRightView.
        rightCon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onLivePagerActionListener != null) {
                    onLivePagerActionListener.onRight();
                }
            }
        });
        layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(rightCon, layoutParams);
    }

    public void setBackImg(int resId) {
        backImg.setImageResource(resId);
    }

    /**
     * Null is ignored; each call adds one more child centred in the same container, so several
     * added views stack on the same spot instead of lining up.
     */
    public void addRightView(View view) {
        if (view != null) {
            LayoutParams layoutParams = new LayoutParams(-2, -2);
            layoutParams.gravity = Gravity.CENTER;
            rightCon.addView(view, layoutParams);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * onLeft fires for the back image and onRight for the right container; with no listener set,
     * both taps are dropped.
     */
    public interface OnLivePagerActionListener {
        void onLeft();

        void onRight();
    }
}
