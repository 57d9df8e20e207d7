/*
 * Builds the content of a one-button message dialog on top of BaseDialog. The layout is a fixed
 * heading, a centred message TextView, a thin separator and a single confirm button. The message
 * view exists only once onCreateView has run, and both setTipText overloads write into it. Tapping
 * the button dismisses the dialog and then calls the optional OnAlterDialogClickListener.
 */
package com.mirerix.edu.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.base.BaseDialog;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;

/**
 * 信息弹框
 * 应用于显示一些提示信息
 * 点击之后可触发的事件，如跳转到某一页面，该事件在 OnAlterDialogClickListener.onClick()中实现
 */
public class AlterDialog extends BaseDialog {
    /**
     * Created in onCreateView, not in the constructor. Calling setTipText before onCreateView has
     * run finds this field null and throws a NullPointerException.
     */
    private TextView tipText;

    @Override
    protected void onDismissed() {

    }

    public void setOnAlterDialogClickListener(OnAlterDialogClickListener onAlterDialogClickListener) {
        this.onAlterDialogClickListener = onAlterDialogClickListener;
    }

    public interface OnAlterDialogClickListener {
        void onClick();
    }

    private AlterDialog.OnAlterDialogClickListener onAlterDialogClickListener;

    public AlterDialog(Context context) {
        super(context);
    }


    /**
     * Passes the flag straight to setCanceledOnTouchOutside. When it is true, a tap outside closes
     * the dialog without the click listener being called.
     */
    public void setCanceledOnTouch(boolean isTouch) {
        setCanceledOnTouchOutside(isTouch);
    }

    @Override
    protected View onCreateView(Context context) {
        LinearLayout alterDialog = new LinearLayout(context);
        alterDialog.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText("提示");
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT);
        layoutParams.setMargins(SystemTools.dp(10),
                SystemTools.dp(5), 0, 0);
        alterDialog.addView(textView, layoutParams);

        tipText = new TextView(context);
        tipText.setTextSize(18);
        tipText.setTextColor(0xff4e4e4e);
        tipText.setGravity(Gravity.CENTER);
        // The minimum height keeps the message area from collapsing when the text is short or
        // empty.
        tipText.setMinHeight(SystemTools.dp(50));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.
                LayoutParams(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT);
        layoutParams2.setMargins(SystemTools.dp(15),
                SystemTools.dp(15), SystemTools.dp(15), SystemTools.dp(15));
        alterDialog.addView(tipText, layoutParams2);

        View view = new View(context);
        view.setBackgroundColor(0xffe3e3e5);
        alterDialog.addView(view, new LinearLayout.LayoutParams(
                LayoutHelper.MATCH_PARENT, 1));

        LinearLayout linClick = new LinearLayout(context);
        alterDialog.addView(linClick, new LinearLayout.LayoutParams(
                LayoutHelper.MATCH_PARENT, SystemTools.dp(48)));


        TextView btnComfireOk = new TextView(context);
        btnComfireOk.setText("确定");
        btnComfireOk.setTextColor(Color.BLACK);
        btnComfireOk.setTextSize(20);
        btnComfireOk.setGravity(Gravity.CENTER);
        //设置点击事件
        btnComfireOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the dialog closes even when no listener is set, and any
                // listener runs after the dialog has been dismissed.
                dismiss();
                if (onAlterDialogClickListener != null) {
                    onAlterDialogClickListener.onClick();
                }

            }
        });
        linClick.addView(btnComfireOk, new LinearLayout.LayoutParams(
                LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        return alterDialog;
    }

    public void setTipText(String text) {
        tipText.setText(text);
    }

    /**
     * Accepts styled text such as spans. A plain String argument picks the String overload above,
     * which has the same effect.
     */
    public void setTipText(CharSequence charSequence) {
        tipText.setText(charSequence);
    }

}
