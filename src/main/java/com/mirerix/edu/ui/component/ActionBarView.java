/*
 * Provides a custom title bar as a vertical LinearLayout. Its first child is a RelativeLayout
 * holding a left back area, a centred title and a right action area, and its second child is a
 * thin DivLinView divider. The constructor builds every child once and keeps it in a final field,
 * and the setters and getters then change or expose those children. Taps on the left area, the
 * title and the right area all go to one OnActionBarItemClickListener. The handlers look that
 * listener up at tap time, so it can be set or replaced after construction.
 */
package com.mirerix.edu.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.Theme;
import com.mirerix.edu.tools.SystemTools;

public class ActionBarView extends LinearLayout {
    /**
     * Holds all three bar areas. The background setters colour only this layout, so the divider
     * below keeps its own look.
     */
    private final RelativeLayout container;
    private final TextView titleView;
    private final LinearLayout rightCon;
    private final LinearLayout leftCon;
    private final TextView backView;
    private final TextView rightView;
    private final ImageView rightIcon;
    private final DivLinView divLinView;
    private final ImageView backicon;

    /**
     * Does exactly what setBackGraound does, so either one can be used.
     */
    public void setBgColor(int color) {
        container.setBackgroundColor(color);
    }

    /**
     * Views are appended to rightCon after rightIcon and rightView, so they appear to the right of
     * them. A view added here that handles its own clicks takes those taps, and onRightClick is
     * not called for them.
     */
    public void addRightContentView(View v, ViewGroup.LayoutParams params) {
        rightCon.addView(v, params);
    }

    public void showDivLine(boolean value) {
        divLinView.setVisibility(value ? VISIBLE : GONE);
    }

    /**
     * 是否显示backView
     */
    public void showBack(boolean show) {
        // Hides or shows the whole left area, icon and text together. The title does not shift,
        // because it is centred in the container and not placed relative to the left area.
        leftCon.setVisibility(show ? View.VISIBLE
                : View.GONE);
    }

    /**
     * 获取backView
     */
    public TextView getBackView() {
        return backView;
    }

    /**
     * 设置标题
     */
    public void setTitleViewText(String levelSth) {
        this.titleView.setText(levelSth);
    }

    /**
     * 设置右侧title
     */
    public void setRightViewText(String titleText) {
        // Only changes the text. rightView starts GONE, so text set here stays hidden until
        // setRightTitle is called or the caller makes it visible through getRightView.
        this.rightView.setText(titleText);
    }

    public void setBackGraound(int color) {
        container.setBackgroundColor(color);
    }

    public void setRightRes(int res) {
        // rightIcon starts GONE, and setting a resource here is what reveals it.
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(res);
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public TextView getRightView() {
        return rightView;
    }


    public void setRightTitle(String title) {
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setRightColor(int color) {
        rightView.setTextColor(color);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setBackViewIcon(int resId) {
        backicon.setImageResource(resId);
    }

    @SuppressLint("ClickableViewAccessibility")
    public ActionBarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        container = new RelativeLayout(context);
        container.setPadding(SystemTools.dp(8), 0,
                SystemTools.dp(8), 0);
        addView(container, LayoutHelper.createLinear(
                LayoutHelper.MATCH_PARENT,
                0, 1));
        leftCon = new LinearLayout(context);
        leftCon.setOrientation(HORIZONTAL);
        // The listener field is checked at tap time, and a tap is simply dropped while it is null.
        leftCon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (onActionBarItemClickListener != null) {
                    onActionBarItemClickListener.onBackClick();
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        //设置左侧图片
        container.addView(leftCon, layoutParams);
        backicon = new ImageView(context);
        // Default back icon. setBackViewIcon replaces it, and hiddenLeftImage hides it without
        // hiding backView.
        backicon.setImageResource(R.mipmap.ic_back);
        backicon.setBackgroundDrawable(Theme.createBarSelectorDrawable());
        backicon.setScaleType(ImageView.ScaleType.CENTER);
        leftCon.addView(backicon, LayoutHelper.createLinear(48, 48, Gravity.CENTER_VERTICAL));

        backView = new TextView(context);
        backView.setTextSize(15);
        backView.setTextColor(0xff666666);
        leftCon.addView(backView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 3, 0, 0, 0));
        titleView = new TextView(context);
        // Single line, end ellipsis and the maximum width below together keep a long title on one
        // line, cut short with an ellipsis instead of wrapping.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxWidth(SystemTools.dp(200));
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(17);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (onActionBarItemClickListener != null) {
                    onActionBarItemClickListener.onTitleClick();
                }
            }
        });
        RelativeLayout.LayoutParams titleParams = LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT);
        // Centred in the whole container rather than between the side areas, so the title stays
        // centred when either side changes width. The max width limits how far a long title
        // reaches toward the side areas.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(titleView, titleParams);
        rightCon = new LinearLayout(context);
        rightCon.setOrientation(HORIZONTAL);
        // rightIcon and rightView have no click listeners of their own, so taps on them reach this
        // handler. Giving either one its own listener would take those taps away from
        // onRightClick.
        rightCon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (onActionBarItemClickListener != null) {
                    onActionBarItemClickListener.onRightClick();
                }
            }
        });
        RelativeLayout.LayoutParams rightParams = LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(rightCon, rightParams);

        rightIcon = new ImageView(context);
        // Both right-side children start GONE, so the right area stays empty until setRightRes or
        // setRightTitle is called.
        rightIcon.setVisibility(GONE);
        rightIcon.setBackgroundDrawable(Theme.createBarSelectorDrawable());
        rightIcon.setScaleType(ImageView.ScaleType.CENTER);
        rightCon.addView(rightIcon, LayoutHelper.createLinear(48, 48, Gravity.CENTER_VERTICAL));

        rightView = new TextView(context);
        rightView.setTextColor(0xffffffff);
        rightView.setTextSize(15);
        rightView.setTypeface(Typeface.DEFAULT_BOLD);
        rightView.setVisibility(GONE);
        rightView.setBackgroundDrawable(Theme.createBarSelectorDrawable());
        rightView.setGravity(Gravity.CENTER);
        rightCon.addView(rightView, LayoutHelper.createLinear(48, 48, Gravity.CENTER_VERTICAL, 3, 0, 0, 0));
        divLinView = new DivLinView(context);
        addView(divLinView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1));
        // Set last as the default colour, and a later setBgColor or setBackGraound call replaces
        // it.
        container.setBackgroundColor(0xffffffff);
    }

    public interface OnActionBarItemClickListener {
        void onBackClick();

        void onTitleClick();

        void onRightClick();
    }

    /**
     * Stays null until setOnActionBarItemClickListener is called, and each of the three click
     * handlers checks for null before using it.
     */
    private OnActionBarItemClickListener onActionBarItemClickListener;

    public void setOnActionBarItemClickListener(
            OnActionBarItemClickListener onActionBarItemClickListener) {
        this.onActionBarItemClickListener = onActionBarItemClickListener;
    }

    public void hiddenLeftImage(boolean state) {
        // The flag is inverted: true hides the back icon and false shows it. backView and the left
        // tap area are not affected.
        backicon.setVisibility(state ? GONE : VISIBLE);
    }

}
