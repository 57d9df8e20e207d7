/*
 * Grid card for one collected dubbing lesson, built entirely in code: a CardView holding a cover
 * image with rounded top corners, a two-line title and an orange type badge, plus a selection
 * circle outside the card. setData reads the lesson out of a loosely typed map and, when choice
 * mode is on, shows the circle as selected or not from the item's select_item flag.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.RoundedImageView;

import java.util.Map;

public class CollectionListItem extends FrameLayout {
    private final RoundedImageView roundedImageView;
    private final TextView descView;
    private final TextView typeView;
    private final ImageView choiceImg;

    public CollectionListItem(Context context) {
        super(context);
        CardView card_view = new CardView(context);
        card_view.setCardElevation(SystemTools.dp(3));
        card_view.setPreventCornerOverlap(true);
        card_view.setUseCompatPadding(true);
        card_view.setPadding(5, 5, 5, 5);
        card_view.setRadius(SystemTools.dp(10));
        card_view.setCardBackgroundColor(Color.WHITE);
        // A bottom margin of 6 leaves room below the card, where the selection circle sits at the
        // frame's bottom centre.
        addView(card_view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 6f));
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        card_view.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        roundedImageView = new RoundedImageView(context);
        // Only the top two corners are rounded to match the card's 10dp radius, so the image meets
        // the title area with a square edge.
        roundedImageView.setCornerRadiiDP(10, 10, 0, 0);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.addView(roundedImageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 105f));

        descView = new TextView(context);
        descView.setTextSize(14);
        descView.setTextColor(0xff333333);
        descView.setLineSpacing(0, 1.2f);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        view.addView(descView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 10f, 15f, 10f, 15f));

        typeView = new TextView(context);
        typeView.setTextSize(11);
        typeView.setTextColor(Color.WHITE);
        typeView.setSingleLine(true);
        typeView.setEllipsize(TextUtils.TruncateAt.END);
        SystemTools.setCornerBackground(typeView, 0, 10, 10, 0, 0xffffb700);
        typeView.setPadding(SystemTools.dp(10), SystemTools.dp(6), SystemTools.dp(20), SystemTools.dp(6));
        // The badge is placed in the card rather than in the vertical column, 93 from the top, so
        // it overlaps the 105-high cover by its last 12 at the left edge.
        card_view.addView(typeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0f, 93f, 0f, 0f));

        choiceImg = new ImageView(context);
        choiceImg.setVisibility(GONE);
        // The card is raised by its 3dp elevation; equal elevation here lets child order decide,
        // and this icon, added after the card, is drawn on top.
        choiceImg.setElevation(SystemTools.dp(3));
        choiceImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        choiceImg.setImageResource(R.mipmap.ic_circle_select);
        addView(choiceImg, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Expects itemData to hold a nested lesson map with title, photoCoverUrl and bookType; a null
     * itemData leaves the card unchanged.
     */
    public void setData(Map<String, Object> itemData, boolean isChoiceVisible) {
        if (itemData != null) {
            Map<String, Object> lesson = (Map<String, Object>) itemData.get("lesson");
            descView.setText(String.valueOf(lesson.get("title")));
            // A missing url becomes the string "null" through String.valueOf before
            // SystemTools.filterNull sees it.
            String imgUrl = SystemTools.filterNull(String.valueOf(lesson.get("photoCoverUrl")));
            Glide.with(MyApplication.context).load(imgUrl).into(roundedImageView);
            // Only a bookType of PictureBook gets the picture-book label; any other or missing
            // value shows the video label.
            if ("PictureBook".equals(lesson.get("bookType"))) {
                typeView.setText("绘本配音");
            } else {
                typeView.setText("视频配音");
            }

            if (isChoiceVisible) {
                choiceImg.setVisibility(VISIBLE);
                // An absent select_item counts as not selected, so a fresh item shows
                // ic_circle_select.
                boolean isSel = false;
                if (itemData.containsKey("select_item")) {
                    isSel = (boolean) itemData.get("select_item");
                }
                choiceImg.setImageResource(isSel ? R.mipmap.ic_circle_selected : R.mipmap.ic_circle_select);
            } else {
                choiceImg.setVisibility(GONE);
            }
        }
    }
}
