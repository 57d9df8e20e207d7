/*
 * Centres a square picture preview above a single-line title. onMeasure sizes the
 * PreviewPictureCell from the screen orientation. setData hands the picture URL and page numbers
 * to it and shows or hides the title.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.tools.SystemTools;

public class PicPreiewCell extends FrameLayout {

    private final PreviewPictureCell previewPictureCell;
    private final LinearLayout container;
    private final TextView titleView;

    public PicPreiewCell(Context context) {
        super(context);
        // -1, -1 fills the parent both ways, so the container's centre gravity centres the preview
        // and title in the whole area.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams ly = new FrameLayout.LayoutParams(-2, -2);
        ly.gravity = Gravity.CENTER;
        addView(container, ly);

        previewPictureCell = new PreviewPictureCell(context);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(-2, -1);
        pp.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(previewPictureCell, pp);

        // title
        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(Color.BLACK);
        titleView.setLineSpacing(0, 1.2f);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(-2, -2);
        tp.setMargins(0, SystemTools.dp(5), 0, SystemTools.dp(10));
        tp.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(titleView, tp);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The side of the square preview: in portrait it is the available width, e.g. 1080 gives
        // 1080 by 1080. In landscape it is the height less dp(20), e.g. height 1000 with dp(20)
        // returning 60 gives 940. Any other orientation leaves 0.
        int width = 0;
        int or = getResources().getConfiguration().orientation;
        if (or == Configuration.ORIENTATION_PORTRAIT) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else if (or == Configuration.ORIENTATION_LANDSCAPE) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            width = height - SystemTools.dp(20);
        }

        // PreviewPictureCell reads only MeasureSpec.getSize of what it receives and measures
        // itself square on that value.
        previewPictureCell.measure(width, width);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(String url, String title, int page, int pageCount) {
        previewPictureCell.setData(url, page, pageCount);
        // INVISIBLE rather than GONE keeps the title's space, so the preview does not shift
        // between pages with and without a title.
        titleView.setVisibility(TextUtils.isEmpty(title) ? INVISIBLE : VISIBLE);
        titleView.setText(title);
    }
}
