/*
 * Builds a rounded single-line chat input bar: a weighted EditText fills the width left of a
 * gradient send button. The view only holds text. Sending is left to the listener given to
 * setOnSendListener, which reads the text with getContent and can clear it with setContent.
 */
package com.mirerix.edu.ui.live.cell;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;

public class LiveInputView extends LinearLayout {
    private final EditText editText;
    private final TextView sendBtn;

    public LiveInputView(@NonNull Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0x90000000);
        gd.setCornerRadius(SystemTools.dp(20));
        setBackground(gd);
        editText = new EditText(context);
        editText.setHint("输入发言内容");
        // setTextCursorDrawable(int) exists only from API 29 (Android 10), so older versions apply
        // the same cursor drawable through the SystemTools helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(R.drawable.editext_cursor);
        } else {
            SystemTools.setCursorDrable(editText, R.drawable.editext_cursor);
        }
        editText.setHintTextColor(0xffffffff);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextColor(0xffffffff);
        editText.setMaxLines(1);
        editText.setPadding(SystemTools.dp(3), SystemTools.dp(2), SystemTools.dp(3), SystemTools.dp(3));
        // The later setGravity(CENTER_VERTICAL) call replaces this value, so vertical centring is
        // what takes effect.
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setCompoundDrawablePadding(SystemTools.dp(5));
        editText.setBackgroundColor(0);
        editText.setTextSize(15);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1.0 gives the field all the width the send button does not take.
        addView(editText, LayoutHelper.createLinear(0, -1, 1.0F, Gravity.CENTER_VERTICAL, 10, 0, 10, 0));
        sendBtn = new TextView(context);
        sendBtn.setText("发送");
        sendBtn.setTextSize(15);
        sendBtn.setTextColor(0xffffffff);
        sendBtn.setGravity(Gravity.CENTER);
        sendBtn.setPadding(SystemTools.dp(15), SystemTools.dp(5), SystemTools.dp(15), SystemTools.dp(5));
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setColors(new int[]{0xffffd25d, 0xffffb033});
        gd1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gd1.setCornerRadius(SystemTools.dp(20));
        sendBtn.setBackground(gd1);
        // Width -2 keeps the button to its text plus padding; height -1 stretches it to the bar's
        // height.
        addView(sendBtn, LayoutHelper.createLinear(-2, -1, Gravity.CENTER_VERTICAL));
    }

    public void setOnSendListener(OnClickListener listener) {
        sendBtn.setOnClickListener(listener);
    }

    public void setContent(String content) {
        editText.setText(content);
    }

    /**
     * Returns the raw text, or an empty string when nothing is typed; it is not trimmed, so
     * whitespace-only input comes back unchanged.
     */
    public String getContent() {
        return editText.getText().toString();
    }

}
