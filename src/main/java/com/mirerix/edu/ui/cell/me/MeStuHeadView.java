/*
 * Builds the student header of a profile screen in code. A rounded card holds three equal stat
 * tiles, and a row with a circular avatar, the name, an edit label and a second line sits over the
 * card's top edge. The constructor creates every child and keeps fields only for the views that
 * change later. setData fills those views from a string-keyed map, and setOnEditeClickListener
 * gives the edit label's click to the caller. All three tiles open CourseRecordActivity and differ
 * only in the pageType extra they put in the Intent.
 */
package com.mirerix.edu.ui.cell.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.activities.course.CourseRecordActivity;
import com.mirerix.edu.ui.component.CircleImgView;

import java.util.Map;

import static com.mirerix.edu.tools.SystemTools.dp;

public class MeStuHeadView extends FrameLayout {
    private final TextView leftCountTv;
    private final TextView centerCountTv;
    private final TextView rightCountTv;
    private final CircleImgView avatar;
    private final TextView nameTv;
    private final TextView editeTv;
    private final TextView schoolTv;

    /**
     * Kept for setData, which passes it to Utils.showImages; the tile listeners capture the
     * constructor parameter of the same name instead.
     */
    private Context context;

    public MeStuHeadView(Context context) {
        super(context);

        this.context = context;

        CardView cardView = new CardView(context);
        // The avatar row reaches 32 below the card's top edge, so the 47 top padding keeps the
        // tiles underneath the overlapping row rather than behind it.
        cardView.setContentPadding(dp(10), dp(47), dp(10), 0);
        cardView.setRadius(dp(17));
        cardView.setCardElevation(dp(3));
        cardView.setPreventCornerOverlap(true);
        cardView.setUseCompatPadding(true);
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT; the 32 top margin moves the
        // card down so the avatar row, added later, straddles its top edge.
        addView(cardView, LayoutHelper.createFrame(-1, -2, 0, 32, 0, 0));

        LinearLayout cardLayout = new LinearLayout(context);
        cardLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The 10 bottom margin leaves space inside the card below the tiles.
        cardView.addView(cardLayout, LayoutHelper.createFrame(-1, -2, 0, 0, 0, 10));

        //points
        LinearLayout classMsgLayout = new LinearLayout(context);
        classMsgLayout.setOrientation(LinearLayout.VERTICAL);
        classMsgLayout.setPadding(dp(12), dp(15), dp(12), 0);
        classMsgLayout.setBackgroundResource(R.mipmap.ic_me_class);
        // No FLAG_ACTIVITY_NEW_TASK is added to the Intent, so starting the activity relies on the
        // view having been built with an Activity context.
        classMsgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourseRecordActivity.class);
                // The middle and right tiles pass 2 and 3, so this value is the only thing that
                // distinguishes the three launches of the same activity.
                intent.putExtra("pageType", 1);
                context.startActivity(intent);
            }
        });
        // Width 0 with weight 1 on each of the three tiles splits the row into equal thirds,
        // whatever the length of their text.
        cardLayout.addView(classMsgLayout, LayoutHelper.createLinear(0, -2, 1, Gravity.CENTER_VERTICAL));

        TextView classTitleView = new TextView(context);
        classTitleView.setTextSize(14);
        classTitleView.setTextColor(0xffffffff);
        classTitleView.setText("积分");
        classMsgLayout.addView(classTitleView, LayoutHelper.createLinear(-2, -2));

        leftCountTv = new TextView(context);
        leftCountTv.setTextSize(25);
        leftCountTv.setTextColor(0xffffffff);
        leftCountTv.setText("0");
        leftCountTv.setTypeface(Typeface.DEFAULT_BOLD);
        // Single line with end ellipsis, so a long count is cut off with an ellipsis rather than
        // wrapping and making this tile taller than the others.
        leftCountTv.setSingleLine(true);
        leftCountTv.setEllipsize(TextUtils.TruncateAt.END);
        classMsgLayout.addView(leftCountTv, LayoutHelper.createLinear(-2, -2, 0, 15, 0, 0));

        //consumed lessons
        LinearLayout taskMsgLayout = new LinearLayout(context);
        taskMsgLayout.setOrientation(LinearLayout.VERTICAL);
        taskMsgLayout.setPadding(dp(12), dp(15), dp(12), 0);
        taskMsgLayout.setBackgroundResource(R.mipmap.ic_yxks);
        taskMsgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourseRecordActivity.class);
                intent.putExtra("pageType", 2);
                context.startActivity(intent);
            }
        });
        // Only the middle tile has 15 side margins, and these form the gaps on both sides of it;
        // the outer tiles have no margins.
        cardLayout.addView(taskMsgLayout, LayoutHelper.createLinear(0, -2, 1, Gravity.CENTER_VERTICAL, 15, 0, 15, 0));

        TextView taskTitleView = new TextView(context);
        taskTitleView.setTextSize(14);
        taskTitleView.setTextColor(0xffffffff);
        taskTitleView.setText("已消课时");
        taskMsgLayout.addView(taskTitleView, LayoutHelper.createLinear(-2, -2));

        centerCountTv = new TextView(context);
        centerCountTv.setTextSize(25);
        centerCountTv.setTextColor(0xffffffff);
        centerCountTv.setText("0");
        centerCountTv.setTypeface(Typeface.DEFAULT_BOLD);
        centerCountTv.setSingleLine(true);
        centerCountTv.setEllipsize(TextUtils.TruncateAt.END);
        taskMsgLayout.addView(centerCountTv, LayoutHelper.createLinear(-2, -2, 0, 15, 0, 0));

        //red flowers
        LinearLayout messageLayout = new LinearLayout(context);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setPadding(dp(12), dp(15), dp(12), 0);
        messageLayout.setBackgroundResource(R.mipmap.ic_me_homework);
        messageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourseRecordActivity.class);
                intent.putExtra("pageType", 3);
                context.startActivity(intent);
            }
        });
        cardLayout.addView(messageLayout, LayoutHelper.createLinear(0, -2, 1, Gravity.CENTER_VERTICAL));

        TextView messageTitleView = new TextView(context);
        messageTitleView.setTextSize(14);
        messageTitleView.setTextColor(0xffffffff);
        messageTitleView.setText("红花");
        messageLayout.addView(messageTitleView, LayoutHelper.createLinear(-2, -2));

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
        // An elevation above the card's 3 draws the row over the card where the two overlap, and
        // adding it after the card also puts it later in drawing order.
        bottomLayout.setElevation(dp(5));
        bottomLayout.setPadding(dp(12), 0, dp(12), 0);
        // 64 high and pinned to the top (48 is the value of Gravity.TOP), which matches the 64
        // avatar below.
        addView(bottomLayout, LayoutHelper.createFrame(-1, 64, 48));


        avatar = new CircleImgView(context);
        avatar.setBorderColor(0xffffffff);
        avatar.setBorderWidth(dp(1));
        bottomLayout.addView(avatar, LayoutHelper.createLinear(64, 64, Gravity.CENTER_VERTICAL));

        FrameLayout nameLayout = new FrameLayout(context);
        // Fills the row's height beside the avatar, so the name line can sit near the top and the
        // second line at the bottom.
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
        // Pinned to the right of the same frame as the name, while the name stays at the left.
        centerLayout.addView(editeTv, LayoutHelper.createFrame(-2, -2, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        schoolTv = new TextView(context);
        schoolTv.setTextSize(13);
        schoolTv.setTextColor(0xff666666);
        schoolTv.setSingleLine(true);
        schoolTv.setEllipsize(TextUtils.TruncateAt.END);
        // Placed at the bottom of the row with a 3 bottom margin, below the name line.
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
     * Writes only when data is non-null and teacher is false. MeTeaHeadView makes the opposite
     * check, so a caller can pass the same arguments to both and only one of them changes. In
     * every other case nothing is touched, and earlier values, such as the initial 0 counts, stay.
     */
    public void setData(Map<String, Object> data, boolean teacher){
        if (null != data && !teacher){
            // Appending an empty string turns any value into text: a missing key shows as the word
            // null, and a Double such as 12 shows as 12.0.
            nameTv.setText(data.get("surname") + "");
            // The same concatenation applies here, so a missing avatarUrl reaches Utils.showImages
            // as the string null.
            Utils.showImages(context, data.get("avatarUrl") + "", avatar);
            // The second line under the name shows the userName entry.
            schoolTv.setText(data.get("userName") + "");
            // Unchecked cast: the studentProfile entry must be present and be a Map, because it is
            // used below with no null check. If it is missing, the call fails after the name,
            // avatar and second line have already been set.
            Map<String, Object> studentProfile = (Map<String, Object>) data.get("studentProfile");
            // Counts fill left to right from totalScore, consumeCourseTime and totalFlower.
            leftCountTv.setText(studentProfile.get("totalScore") + "");
            centerCountTv.setText(studentProfile.get("consumeCourseTime") + "");
            rightCountTv.setText(studentProfile.get("totalFlower") + "");
        }
    }
}
