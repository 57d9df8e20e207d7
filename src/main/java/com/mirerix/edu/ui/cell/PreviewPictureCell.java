/*
 * Shows one picture on white with a page-counter badge in the top right corner, and keeps itself
 * square. setData stores the picture URL. Glide loads it at once if the cell already has a width,
 * or else from onSizeChanged when layout gives it a size, and again on each later size change.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;

public class PreviewPictureCell extends FrameLayout {

    private Context mContext;
    private final ImageView pictureImg;
    private String photoUrl;
    private final TextView countTv;

    public PreviewPictureCell(@NonNull Context context) {
        super(context);
        mContext = context;
        setBackgroundColor(Color.WHITE);
        pictureImg = new ImageView(context);
        pictureImg.setImageResource(R.drawable.cc_de);
        // CENTER_INSIDE only shrinks the picture to fit and never enlarges it, so a small bitmap
        // stays at its own size in the centre.
        pictureImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams plp = new LayoutParams(-2, -2);
        plp.gravity = Gravity.CENTER;
        addView(pictureImg, plp);

        countTv = new TextView(context);
        countTv.setTextSize(16);
        countTv.setTextColor(Color.WHITE);
        // The "1/2" text shows until setData writes the real current/count pair.
        countTv.setText("1/2");
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The 0x90 alpha makes the badge a translucent black, so the picture shows behind the
        // counter.
        gradientDrawable.setColor(0x90000000);
        gradientDrawable.setCornerRadius(SystemTools.dp(12));
        countTv.setBackground(gradientDrawable);
        countTv.setPadding(SystemTools.dp(10), SystemTools.dp(2), SystemTools.dp(10), SystemTools.dp(2));
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.setMargins(0, SystemTools.dp(5), SystemTools.dp(5), 0);
        addView(countTv, layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The side comes from the width spec in portrait and from the height spec in landscape,
        // and both dimensions use it, e.g. a spec size of 940 gives 940 by 940; any other
        // orientation measures 0 by 0.
        int width = 0;
        int or = getResources().getConfiguration().orientation;
        if (or == Configuration.ORIENTATION_PORTRAIT) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else if (or == Configuration.ORIENTATION_LANDSCAPE) {
            width = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The picture loads when the size changes; setData also loads it once the cell
        // has been laid out.
        Glide.with(MyApplication.context)
                .asBitmap()
                .load(photoUrl)
                .into(pictureImg);
    }

    public void setData(String s, int current, int count) {
        // photoUrl is assigned first because both the branch below and onSizeChanged read this
        // field.
        photoUrl = s;
        if (getWidth() > 0) {
            Glide.with(MyApplication.context)
                    .asBitmap()
                    .load(photoUrl)
                    .into(pictureImg);
        }
        // current and count are shown as given, e.g. 3 and 10 give "3/10".
        countTv.setText(current + "/" + count);
    }
}
