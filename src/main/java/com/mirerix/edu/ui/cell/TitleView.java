/*
 * Lays out a horizontal row with a bold title on the left, a grey secondary value and a right
 * arrow at the end. The title is fixed at construction, and setValue is the only way to change the
 * value text afterwards.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;

public class TitleView extends LinearLayout {

    private final TextView valueView;

    public TitleView(Context context, String title) {
        super(context);

        setOrientation(HORIZONTAL);
        setPadding(0, SystemTools.dp(15), 0, SystemTools.dp(15));

        TextView titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(0xff333333);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(title);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 gives the title only the space left after the value and the
        // arrow, so a long title is cut with an ellipsis instead of pushing them off the row.
        addView(titleView, LayoutHelper.createLinear(0, -2, 1, Gravity.CENTER_VERTICAL));

        valueView = new TextView(context);
        valueView.setTextSize(14);
        valueView.setTextColor(0xffbebebe);
        valueView.setGravity(Gravity.CENTER_VERTICAL);
        addView(valueView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.right);
        addView(imageView, LayoutHelper.createLinear(18, 18, Gravity.CENTER_VERTICAL, 10, 0, 0, 0));

    }

    /**
     * Replaces the grey value text only; the title and arrow are unaffected.
     */
    public void setValue(String value) {
        valueView.setText(value);
    }
}
