/*
 * A single row for a user list: a round avatar, a one-line name and a connect label, laid out left
 * to right. The constructor builds the fixed views once, and setData fills them in for each user,
 * so the row can be reused for different users. A rounded border marks the selected user. A flag
 * hides the name and button for a compact, avatar-only form.
 */
package com.mirerix.edu.ui.live.cell;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.model.User;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.component.CircleImageView;

public class LiveUserItem extends LinearLayout {
    /**
     * Created on the first setData call and then reused, so rebinding the row changes one drawable
     * instead of making a new one each time.
     */
    private GradientDrawable conBg;
    private final CircleImageView imageView;
    private final TextView nameView;
    private final TextView connectBtn;
    private Context mContext;

    public LiveUserItem(Context context) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
        imageView = new CircleImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, LayoutHelper.createLinear(30, 30, Gravity.CENTER_VERTICAL));

        nameView = new TextView(context);
        nameView.setTextSize(16f);
        nameView.setTextColor(0xff333333);
        nameView.setSingleLine(true);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        // A long name is cut with an ellipsis at the end, since single-line mode stops it from
        // wrapping.
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        connectBtn = new TextView(context);
        connectBtn.setTextSize(14f);
        connectBtn.setTextColor(0xffffffff);
        connectBtn.setText("连线");
        connectBtn.setPadding(SystemTools.dp(15), SystemTools.dp(5), SystemTools.dp(15), SystemTools.dp(5));
        SystemTools.setCornerBackground(connectBtn, 15, 15, 15, 15, 0xff6699f8);
        addView(connectBtn, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 30, 0, 0, 0));
    }

    /**
     * When user is null, nothing changes, and the row keeps whatever the last user set, including
     * its border and avatar.
     */
    public void setData(User user, boolean showDetail) {
        if (user != null) {
            if(conBg == null){
                conBg = new GradientDrawable();
            }
            // An unselected user gets a stroke of colour 0, which is fully transparent. The border
            // keeps its 1dp width either way, so toggling selection never shifts the row's
            // content.
            conBg.setStroke(SystemTools.dp(1), user.isSelect()?mContext.getResources().getColor(R.color.color_mic) : 0);
            conBg.setCornerRadius(SystemTools.dp(5));
            setBackground(conBg);

            Utils.showImages(mContext, user.getAvatarUrl(), imageView);
            nameView.setText(user.getSurname());
            // With showDetail false, both the name and the connect label are GONE, leaving only
            // the avatar inside the border.
            nameView.setVisibility(showDetail ? View.VISIBLE : View.GONE);
            connectBtn.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        }
    }
}
