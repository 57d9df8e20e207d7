/*
 * Horizontal form row that pairs a single-line label with a rounded, light-grey text field showing
 * a hint. Callers read the typed value with getContent and may switch the keyboard type with
 * setInputType.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;

public class AddTeacherCell extends LinearLayout {
    private final EditText editText;

    /**
     * text becomes the label and title becomes the field's hint.
     */
    public AddTeacherCell(Context context, String text, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        TextView number = new TextView(context);
        number.setTextSize(15);
        number.setText(text);
        number.setTextColor(Color.BLACK);
        number.setSingleLine(true);
        number.setEllipsize(TextUtils.TruncateAt.END);
        addView(number, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        editText = new EditText(context);
        editText.setHint(title);
        // setTextCursorDrawable exists only from API 29, so older versions set the cursor through
        // the SystemTools helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(R.drawable.editext_cursor);
        } else {
            SystemTools.setCursorDrable(editText, R.drawable.editext_cursor);
        }
        editText.setHintTextColor(0xff7D7D7D);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextColor(Color.BLACK);
        editText.setMaxLines(1);
        editText.setBackgroundColor(0);
        editText.setTextSize(14);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // Padding and corner radius are given in dp and converted to pixels by SystemTools.dp.
        editText.setPadding(SystemTools.dp(5), SystemTools.dp(10), SystemTools.dp(5), SystemTools.dp(10));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFF8F8F8);
        drawable.setCornerRadius(SystemTools.dp(2));
        editText.setBackground(drawable);
        // The field takes the width left after the label, with a left margin of 10.
        addView(editText, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 10, 0, 0, 0));
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    /**
     * Returns the current text, an empty string when nothing has been typed.
     */
    public String getContent() {
        return editText.getText().toString();
    }
}
