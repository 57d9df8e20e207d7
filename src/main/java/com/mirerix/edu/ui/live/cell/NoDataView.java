/*
 * A centred, padded placeholder that shows a single 150dp empty-state image. show and dissim
 * switch its visibility between VISIBLE and GONE, so a list can hide it once data arrives.
 */
package com.mirerix.edu.ui.live.cell;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;

public class NoDataView extends LinearLayout {


    public NoDataView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(SystemTools.dp(15),SystemTools.dp(15),SystemTools.dp(15) ,SystemTools.dp(15));
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.kong);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView, new LayoutParams(SystemTools.dp(150), SystemTools.dp(150)));
    }

    public void show(){
        setVisibility(VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden placeholder takes no layout space.
     */
    public void dissim(){
        setVisibility(GONE);
    }
}
