/*
 * Builds a horizontal row holding an icon image and a 15sp white text label, centred in the
 * button.
 */
package com.mirerix.edu.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.base.LayoutHelper;

/**
 * Button made of an icon followed by a white label, centred in a horizontal row.
 */
public class IconButton extends LinearLayout {

    public IconButton(Context context, String text, int iconRes) {
        super(context);
        setOrientation(HORIZONTAL);
        // Centre gravity keeps the icon and label together in the middle of the button.
        setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        // Both children are centred vertically, so the icon and text line up whatever their
        // heights.
        addView(icon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(15);
        label.setTextColor(0xffffffff);
        // A left margin of 5 separates the label from the icon.
        addView(label, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 5, 0, 0, 0));
    }
}
