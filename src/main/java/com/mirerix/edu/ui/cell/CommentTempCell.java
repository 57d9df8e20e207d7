/*
 * Builds a list row in code with a selectable circle icon beside a line of text and a one-pixel
 * divider underneath. The constructor creates the views once. setData then fills the text and sets
 * the icon's visibility and checked image from the model's selection flag.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.model.CommentTempModel;
import com.mirerix.edu.tools.SystemTools;

public class CommentTempCell extends LinearLayout {
    private final ImageView choiceImg;
    private final TextView contentTv;

    public CommentTempCell(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        //布局
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setPadding(0, SystemTools.dp(15), 0, SystemTools.dp(15));
        addView(mainLayout, LayoutHelper.createLinear(-1, -2));
        //选择图标
        choiceImg = new ImageView(context);
        choiceImg.setImageResource(R.mipmap.ic_circle_select);
        mainLayout.addView(choiceImg,LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 0, 0, 10, 0));
        //内容
        contentTv = new TextView(context);
        contentTv.setTextSize(14);
        contentTv.setTextColor(0xff333333);
        mainLayout.addView(contentTv,LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL));
        //下划线
        View view = new View(context);
        view.setBackgroundColor(0xffd3dfef);
        addView(view,LayoutHelper.createLinear(-1,1));

    }

    /**
     * A null item changes nothing, so the row keeps what it last showed. When isSelectKind is
     * false the icon is GONE rather than invisible, so the text moves into its space.
     */
    public void setData(CommentTempModel item, boolean isSelectKind){
        if (item!=null) {
            contentTv.setText(item.getContent());

            choiceImg.setVisibility(isSelectKind?VISIBLE:GONE);
            // The image is set on every bind in both branches, so a reused row never keeps an
            // earlier item's checked state.
            choiceImg.setImageResource(item.isSelect()?R.mipmap.ic_circle_selected: R.mipmap.ic_circle_select);
        }
    }
}
