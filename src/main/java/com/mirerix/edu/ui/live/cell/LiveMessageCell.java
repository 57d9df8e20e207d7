/*
 * Renders one chat line as a translucent pill: the sender name followed by a colon, then the
 * message text, side by side in one row.
 */
package com.mirerix.edu.ui.live.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;

public class LiveMessageCell extends LinearLayout {
    private Context mContext;
    private final TextView userName;
    private final TextView contentView;

    public LiveMessageCell(Context context) {
        super(context);
        this.mContext = context;
        setOrientation(HORIZONTAL);
        SystemTools.setCornerBackground(this, 12, 12, 12, 12, 0x90000000);
        setPadding(SystemTools.dp(10), SystemTools.dp(2), SystemTools.dp(10), SystemTools.dp(2));
        userName = new TextView(context);
        userName.setTextSize(12);
        // One line with an end ellipsis keeps a long name from wrapping, so the message text stays
        // beside it.
        userName.setSingleLine(true);
        userName.setEllipsize(TextUtils.TruncateAt.END);
        addView(userName, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL));
        contentView = new TextView(context);
        contentView.setTextSize(12);
        contentView.setTextColor(0xffffffff);
        addView(contentView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL));
    }

    /**
     * 设置数据
     */
    public void setData(String name, String content, boolean isTeacher) {
        if (!TextUtils.isEmpty(name)) {
            userName.setText(name + ":");
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        userName.setTextColor(isTeacher ? 0xffffcc00 : 0xff0dffdc);
    }
}
