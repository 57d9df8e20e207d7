/*
 * Builds a card cell with a cover image over a two-line description, a type tag laid over the card
 * and a selection circle outside it at the bottom centre. The constructor creates the views once,
 * and setData fills them from a map keyed by title, photoCoverUrl, bookType and select_item, so
 * one cell can be filled again and again with different entries.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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

public class MadeListItem extends FrameLayout {

    private final TextView descView;
    private final TextView typeView;
    private final RoundedImageView roundedImageView;
    private final ImageView choiceImg;

    public MadeListItem(Context context) {
        super(context);
        CardView cardView = new CardView(context);
        cardView.setCardElevation(SystemTools.dp(3));
        cardView.setPreventCornerOverlap(true);
        cardView.setUseCompatPadding(true);
        cardView.setPadding(0, 0, 0, 0);
        cardView.setRadius(SystemTools.dp(10));
        cardView.setCardBackgroundColor(Color.WHITE);
        // The outer FrameLayout holds the card as its first child, so choiceImg, added last, can
        // sit over the card's bottom edge.
        addView(cardView, LayoutHelper.createFrame(-1, -2f, 0, 0, 0, 6));

        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.VERTICAL);
        cardView.addView(lay, LayoutHelper.createLinear(-1, -2));

        // 图片
        roundedImageView = new RoundedImageView(context);
        // Only the top two corners are rounded, so the image follows the card's rounded top and
        // meets the text below with a straight edge.
        roundedImageView.setCornerRadiiDP(10, 10, 0, 0);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lay.addView(roundedImageView, LayoutHelper.createFrame(-1, 105f));

        // 描述
        descView = new TextView(context);
        descView.setTextSize(14);
        descView.setTextColor(0xff333333);
        descView.setLineSpacing(0, 1.2f);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        lay.addView(descView, LayoutHelper.createLinear(-2, -2, 10, 15, 10, 15));

        // 类型标签
        typeView = new TextView(context);
        typeView.setTextSize(11);
        typeView.setTextColor(Color.WHITE);
        typeView.setSingleLine(true);
        typeView.setEllipsize(TextUtils.TruncateAt.END);
        SystemTools.setCornerBackground(typeView, 0, 10, 10, 0, 0xffffb700);
        typeView.setPadding(SystemTools.dp(10), SystemTools.dp(6), SystemTools.dp(20), SystemTools.dp(6));
        // The tag is added to cardView after the stack, so it draws over the image; its top offset
        // of 93 against the image's 105 height puts it across the image's lower part.
        cardView.addView(typeView, LayoutHelper.createFrame(-2, -2f, Gravity.TOP, 0, 93, 0, 0));

        // 选择状态
        choiceImg = new ImageView(context);
        choiceImg.setVisibility(View.GONE);
        // With the same elevation as the card, draw order decides, and as the last child this view
        // is drawn over the card rather than under it.
        choiceImg.setElevation(SystemTools.dp(3));
        choiceImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        choiceImg.setImageResource(R.mipmap.ic_circle_select);
        addView(choiceImg, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    public void setData(Map<String, Object> map, boolean mod) {
        if (map == null) {
            return;
        }

        String desc = "" + map.get("title");
        descView.setText(desc);

        // A missing cover URL becomes the text "null" through the concatenation before filterNull
        // receives it.
        String furl = "" + map.get("photoCoverUrl");
        furl = SystemTools.filterNull(furl);
        Glide.with(MyApplication.context)
                .load(furl)
                .into(roundedImageView);

        // Only the exact value "PictureBook" gives the picture-book label; any other value, or a
        // missing key, gives the video label.
        if ("PictureBook".equals(map.get("bookType"))) {
            typeView.setText("绘本配音");
        } else {
            typeView.setText("视频配音");
        }

        // In selection mode each call sets one of the two circle images, so no call leaves the
        // previous entry's state showing; a missing select_item key counts as unselected.
        if (mod) {
            choiceImg.setVisibility(View.VISIBLE);
            boolean sel = false;
            if (map.containsKey("select_item")) {
                sel = (boolean) map.get("select_item");
            }
            if (sel) {
                choiceImg.setImageResource(R.mipmap.ic_circle_selected);
            } else {
                choiceImg.setImageResource(R.mipmap.ic_circle_select);
            }
        } else {
            choiceImg.setVisibility(View.GONE);
        }

    }
}
