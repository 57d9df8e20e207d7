/*
 * Draws one material card: a cover image with rounded top corners above a title of up to two
 * lines, plus an optional type badge floating over the card. Adapters call setData on each bind to
 * fill the image, title and badge.
 */
package com.mirerix.edu.ui.live.cell;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.component.RoundedImageView;

public class LiveMaterialItem extends CardView {
    private final RoundedImageView imageView;
    private final TextView nameView;
    private final TextView typeView;
    /**
     * Passed to the image loader cast to Activity, so the card must be built with an Activity
     * context whenever a non-empty cover URL will be set.
     */
    private Context mContext;

    public LiveMaterialItem(Context context) {
        super(context);
        this.mContext = context;
        setCardBackgroundColor(0xFFFFFFFF);
        setCardElevation(SystemTools.dp(2));
        setRadius(SystemTools.dp(10));
        setUseCompatPadding(true);
        setPreventCornerOverlap(true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, LayoutHelper.createFrame(-1, -2));
        //图片
        imageView = new RoundedImageView(context);
        // Only the two top corners are rounded, so the image follows the card's top radius and
        // meets the title area squarely.
        imageView.setCornerRadiiDP(10, 10, 0, 0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(imageView, new FrameLayout.LayoutParams(
                -1, SystemTools.dp(100)
        ));
        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setTextColor(0xff000000);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(nameView, LayoutHelper.createLinear(-2, -2, 10, 15, 10, 15));
        typeView = new TextView(context);
        typeView.setTextSize(15);
        typeView.setTextColor(0xffffffff);
        typeView.setVisibility(GONE);
        typeView.setGravity(Gravity.CENTER);
        SystemTools.setCornerBackground(typeView, 0, 10, 10, 0, 0xffffb700);
        typeView.setPadding(SystemTools.dp(10), SystemTools.dp(3), SystemTools.dp(20), SystemTools.dp(3));
        // Added to the card itself rather than to the vertical column, so it overlaps the content
        // instead of taking its own row; the top offset passed to LayoutHelper sets how far down
        // it floats.
        addView(typeView, LayoutHelper.createFrame(-2, -2, Gravity.TOP, 0, 90, 0, 0));
    }

    /**
     * An empty cover or name leaves the previous image or title in place, so a reused card can
     * keep stale content, while the badge's visibility and text are reset on every call. Example:
     * showType true and isVideo false show the badge with 绘本.
     */
    public void setData(String cover, String name, boolean isVideo,boolean showType) {
        if (!TextUtils.isEmpty(cover)) {
            Utils.showImages((Activity) mContext, cover, imageView);
        }
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
        typeView.setVisibility(showType ? VISIBLE : GONE);
        typeView.setText(isVideo ? "视频" : "绘本");
    }

}
