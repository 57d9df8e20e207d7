/*
 * Builds a settings row: a vertical layout holding a horizontal content row with a divider line
 * below it. From left to right the row holds a hidden icon, a title that takes the spare width, a
 * hidden right-aligned EditText for a value, an arrow icon, and an empty container that callers
 * fill through getRightCon. The show and set methods toggle these parts after construction, and
 * each text change in the value field is passed to the OnTextChangeListener when one is set.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.Theme;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.DivLinView;

public class SettingCell extends LinearLayout {

    private final EditText rightView;
    private final TextView titleView;
    private final ImageView icon;
    private final LinearLayout content;
    private final DivLinView divLinView;
    private final ImageView rightIcon;
    private final LinearLayout rightCon;
    /**
     * The watcher reads this field on each change, so a listener set later only sees changes made
     * after it is set.
     */
    private OnTextChangeListener onTextChangeListener;

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    /**
     * 自定义item
     */
    public SettingCell(Context context, String title) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackground(Theme.createSelectorRectDrawable());

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setPadding(SystemTools.dp(15), SystemTools.dp(15), SystemTools.dp(15), SystemTools.dp(15));
        addView(content, LayoutHelper.createLinear(-1, -2));

        // 左边图标
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        content.addView(icon, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 0, 0, 15, 0));

        // 标题
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);
        titleView.setTextSize(14);
        titleView.setTextColor(0xff333333);
        // Width 0 with weight 1 lets the title take whatever width the other row children leave,
        // and its single line ellipsizes when that width runs out.
        content.addView(titleView, LayoutHelper.createLinear(0, -2, 1f, Gravity.CENTER_VERTICAL));

        // 右边文字
        rightView = new EditText(context);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setTextColor(0xff222222);
        rightView.setTextSize(14);
        // This replaces the CENTER_VERTICAL gravity set above, so the value text is right-aligned.
        rightView.setGravity(Gravity.RIGHT);
        rightView.setVisibility(GONE);
        // With focus turned off, the field cannot be edited by touch and only shows what setValue
        // writes; callers can change this through getValueTv.
        rightView.setFocusable(false);
        rightView.setFocusableInTouchMode(false);
        // setTextCursorDrawable exists only from API 29, so older versions go through the
        // SystemTools helper.
        if (Build.VERSION.SDK_INT >= 29) {
            rightView.setTextCursorDrawable(R.drawable.editext_cursor);
        } else {
            SystemTools.setCursorDrable(rightView, R.drawable.editext_cursor);
        }
        rightView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // setText also fires this watcher, so setValue reports its value to the listener
                // too.
                if (onTextChangeListener != null) {
                    onTextChangeListener.onChange(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        rightView.setInputType(InputType.TYPE_CLASS_TEXT);
        rightView.setMaxLines(1);
        // A null background removes the EditText's default underline, so the value reads like
        // plain text.
        rightView.setBackground(null);
        content.addView(rightView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 30, 0, 0, 0));

        // 右边图标
        rightIcon = new ImageView(context);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightIcon.setImageResource(R.mipmap.ic_arrow);
        content.addView(rightIcon, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 10, 0, 0, 0));

        // 右边控件
        rightCon = new LinearLayout(context);
        content.addView(rightCon, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 10, 0, 0, 0));

        // 分割线
        divLinView = new DivLinView(context);
        addView(divLinView, LayoutHelper.createLinear(-1, -2));
    }

    public LinearLayout getRightCon() {
        return rightCon;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public void showLine(boolean show) {
        divLinView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showLeftIcon(boolean show) {
        icon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setValue(String value) {
        // Showing a value cuts the row's vertical padding from dp(15) to dp(5); calling setValue
        // again keeps dp(5), and no method here restores dp(15).
        content.setPadding(SystemTools.dp(15), SystemTools.dp(5), SystemTools.dp(15), SystemTools.dp(5));
        rightView.setVisibility(VISIBLE);
        rightView.setText(value);
    }

    public void showRightIcon(boolean show) {
        rightIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLeftIcon(int res) {
        // Setting an icon also makes it visible, and setRightIcon does the same for the arrow.
        icon.setVisibility(VISIBLE);
        icon.setImageResource(res);
    }

    public void setRightIcon(int res) {
        rightIcon.setVisibility(VISIBLE);
        rightIcon.setImageResource(res);
    }

    public EditText getValueTv() {
        return rightView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public interface OnTextChangeListener {
        void onChange(String value);
    }
}
