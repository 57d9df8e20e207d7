/*
 * Builds the teacher version of the profile header: the same card, with a row holding the avatar,
 * name, edit label and second line laid over its top edge, as the student header. The card holds
 * two stat tiles that have no click handling. The constructor creates the views and keeps fields
 * for the ones setData rewrites later. setData fills the name, avatar, second line and both counts
 * from a map, and it acts only when the teacher flag is true.
 */
package com.mirerix.edu.ui.cell.me;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.component.CircleImgView;

import java.util.Map;

import static com.mirerix.edu.tools.SystemTools.dp;

public class MeTeaHeadView extends FrameLayout {
    /**
     * The title views are kept as fields, unlike in the student header, because setData writes
     * their text again.
     */
    private final TextView leftTitleView;
    private final TextView leftCountTv;
    private final TextView rightTitleView;
    private final TextView rightCountTv;
    private final CircleImgView avatar;
    private final TextView nameTv;
    private final TextView editeTv;
    private final TextView schoolTv;

    /**
     * Kept for setData, which passes it to Utils.showImages.
     */
    private Context context;

    public MeTeaHeadView(Context context) {
        super(context);

        this.context = context;

        CardView cardView = new CardView(context);
        // The avatar row reaches 32 below the card's top edge, so the 47 top padding keeps the
        // tiles under it.
        cardView.setContentPadding(dp(10), dp(47), dp(10), 0);
        cardView.setRadius(dp(17));
        cardView.setCardElevation(dp(3));
        cardView.setPreventCornerOverlap(true);
        cardView.setUseCompatPadding(true);
        // The 32 top margin moves the card down so the avatar row, added later, straddles its top
        // edge.
        addView(cardView, LayoutHelper.createFrame(-1, -2, 0, 32, 0, 0));

        LinearLayout cardLayout = new LinearLayout(context);
        cardLayout.setOrientation(LinearLayout.HORIZONTAL);
        cardView.addView(cardLayout, LayoutHelper.createFrame(-1, -2, 0, 0, 0, 10));

        //class count
        LinearLayout classMsgLayout = new LinearLayout(context);
        classMsgLayout.setOrientation(LinearLayout.VERTICAL);
        classMsgLayout.setPadding(dp(12), dp(15), dp(12), 0);
        classMsgLayout.setBackgroundResource(R.mipmap.ic_me_class);
        // Weight 1 on both tiles gives them equal halves. This tile's right margin of 10 plus the
        // left margin of 10 on the right tile makes a gap of 20 between them.
        cardLayout.addView(classMsgLayout, LayoutHelper.createLinear(0, -2, 1, Gravity.CENTER_VERTICAL, 0, 0, 10, 0));

        leftTitleView = new TextView(context);
        leftTitleView.setTextSize(14);
        leftTitleView.setTextColor(0xffffffff);
        leftTitleView.setText("负责班级数量（个）");
        classMsgLayout.addView(leftTitleView, LayoutHelper.createLinear(-2, -2));

        leftCountTv = new TextView(context);
        leftCountTv.setTextSize(25);
        leftCountTv.setTextColor(0xffffffff);
        leftCountTv.setText("0");
        leftCountTv.setTypeface(Typeface.DEFAULT_BOLD);
        // Single line with end ellipsis, so a large count is cut off rather than wrapping onto a
        // second line.
        leftCountTv.setSingleLine(true);
        leftCountTv.setEllipsize(TextUtils.TruncateAt.END);
        classMsgLayout.addView(leftCountTv, LayoutHelper.createLinear(-2, -2, 0, 15, 0, 0));

        //published homework count
        LinearLayout messageLayout = new LinearLayout(context);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setPadding(dp(12), dp(15), dp(12), 0);
        messageLayout.setBackgroundResource(R.mipmap.ic_me_homework);
        cardLayout.addView(messageLayout, LayoutHelper.createLinear(0, -2, 1, Gravity.CENTER_VERTICAL, 10, 0, 0, 0));

        rightTitleView = new TextView(context);
        rightTitleView.setTextSize(14);
        rightTitleView.setTextColor(0xffffffff);
        rightTitleView.setText("发布作业数量（次）");
        messageLayout.addView(rightTitleView, LayoutHelper.createLinear(-2, -2));

        rightCountTv = new TextView(context);
        rightCountTv.setTextSize(25);
        rightCountTv.setTextColor(0xffffffff);
        rightCountTv.setText("0");
        rightCountTv.setTypeface(Typeface.DEFAULT_BOLD);
        rightCountTv.setSingleLine(true);
        rightCountTv.setEllipsize(TextUtils.TruncateAt.END);
        messageLayout.addView(rightCountTv, LayoutHelper.createLinear(-2, -2, 0, 15, 0, 0));

        //avatar row
        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        // An elevation above the card's 3 draws the row over the card where they overlap.
        bottomLayout.setElevation(dp(5));
        bottomLayout.setPadding(dp(12), 0, dp(12), 0);
        // 64 high and pinned to the top (48 is the value of Gravity.TOP), which matches the 64
        // avatar.
        addView(bottomLayout, LayoutHelper.createFrame(-1, 64, 48));

        avatar = new CircleImgView(context);
        avatar.setBorderColor(0xffffffff);
        avatar.setBorderWidth(dp(1));
        bottomLayout.addView(avatar, LayoutHelper.createLinear(64, 64, Gravity.CENTER_VERTICAL));

        FrameLayout nameLayout = new FrameLayout(context);
        // Fills the row's height beside the avatar, so the name sits near the top and the second
        // line at the bottom.
        bottomLayout.addView(nameLayout, LayoutHelper.createLinear(LinearLayout.LayoutParams.MATCH_PARENT, -1));

        FrameLayout centerLayout = new FrameLayout(context);
        nameLayout.addView(centerLayout, LayoutHelper.createLinear(-1, -2, Gravity.TOP, 10, 6, 0, 0));

        nameTv = new TextView(context);
        nameTv.setTextSize(16);
        nameTv.setTextColor(0xffffffff);
        nameTv.setSingleLine(true);
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        centerLayout.addView(nameTv, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_VERTICAL));

        editeTv = new TextView(context);
        editeTv.setTextColor(0xffffffff);
        editeTv.setTextSize(14);
        editeTv.setText("编辑");
        editeTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_edite, 0, 0, 0);
        editeTv.setCompoundDrawablePadding(dp(5));
        editeTv.setGravity(Gravity.CENTER_VERTICAL);
        // Pinned to the right of the same frame as the name.
        centerLayout.addView(editeTv, LayoutHelper.createFrame(-2, -2, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        schoolTv = new TextView(context);
        schoolTv.setTextSize(13);
        schoolTv.setTextColor(0xff666666);
        schoolTv.setSingleLine(true);
        schoolTv.setEllipsize(TextUtils.TruncateAt.END);
        nameLayout.addView(schoolTv, LayoutHelper.createFrame(-2, -2, Gravity.BOTTOM, 10, 0, 0, 3));
    }

    /**
     * The edit label has no click handler until this is called, and a later call replaces the
     * earlier handler.
     */
    public void setOnEditeClickListener(OnClickListener onEditeClickListener) {
        editeTv.setOnClickListener(onEditeClickListener);
    }

    /**
     * Writes only when data is non-null and teacher is true, the opposite of MeStuHeadView's
     * check. Otherwise nothing changes and the initial 0 counts stay.
     */
    public void setData(Map<String, Object> data, boolean teacher){
        if (null != data && teacher){
            // Appending an empty string turns a missing key into the text null and a Double such
            // as 5 into 5.0.
            nameTv.setText(data.get("surname") + "");
            Utils.showImages(context, data.get("avatarUrl") + "", avatar);
            schoolTv.setText(data.get("userName") + "");
            // The teacherProfile entry is read into a local named studentProfile. It must be
            // present and be a Map, because it is used below with no null check.
            Map<String, Object> studentProfile = (Map<String, Object>) data.get("teacherProfile");
            // Sets the same labels the constructor set, so each fill leaves these exact titles
            // above the counts.
            leftTitleView.setText("负责班级数量（个）");
            rightTitleView.setText("发布作业数量（次）");
            // classCount fills the left tile and homeworkPublishCount the right one.
            leftCountTv.setText(studentProfile.get("classCount") + "");
            rightCountTv.setText(studentProfile.get("homeworkPublishCount") + "");
        }
    }
}
