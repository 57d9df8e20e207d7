/*
 * Builds a card for one live session: cover image, single-line title, broadcaster name on the left
 * and start time on the right, with a status badge pinned to the top-right corner. The constructor
 * builds the views once. setData reads a string-keyed map and turns the status value into a badge
 * label and colour. For cancelled or finished sessions it greys the title and swaps in the ended
 * versions of the row icons. Each bind first resets the cover and every style a status can change,
 * so a reused card does not carry over an earlier grey look.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.RoundedImageView;

import java.util.Map;

public class LiveListCell extends CardView {
    private Context context;
    private final RoundedImageView roundedImageView;
    private final TextView titleView;
    private final TextView nameView;
    private final TextView timeView;
    private final TextView liveStatusTv;

    public LiveListCell(Context context) {
        super(context);
        this.context = context;
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        setCardBackgroundColor(0xffffffff);
        setCardElevation(SystemTools.dp(3));
        setRadius(SystemTools.dp(5));
        setPreventCornerOverlap(true);
        setUseCompatPadding(true);
        //主布局
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mainLayout, LayoutHelper.createFrame(-1, -2f));
        //图片
        roundedImageView = new RoundedImageView(context);
        roundedImageView.setCornerRadiiDP(10f,10f,10f,10f);
        roundedImageView.setImageResource(R.mipmap.ic_classes_bg);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainLayout.addView(roundedImageView, LayoutHelper.createLinear(-1, 135));
        //标题
        titleView = new TextView(context);
        titleView.setTextSize(14);
        titleView.setTextColor(0xff333333);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        mainLayout.addView(titleView, LayoutHelper.createLinear(-2, -2, 10f, 10f, 10f, 10f));
        // A FrameLayout lets name and time share one line: the name sits at the default left
        // position and the time is pushed right by its own gravity.
        FrameLayout bottomlayout = new FrameLayout(context);
        mainLayout.addView(bottomlayout, LayoutHelper.createLinear(-1, -2, 10f, 0f, 10f, 10f));
        //姓名
        nameView = new TextView(context);
        nameView.setTextSize(12);
        nameView.setTextColor(0xff999999);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_livename, 0, 0, 0);
        nameView.setCompoundDrawablePadding(SystemTools.dp(5));
        bottomlayout.addView(nameView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_VERTICAL));
        //时间
        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setTextColor(0xff999999);
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        timeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_livetime, 0, 0, 0);
        timeView.setCompoundDrawablePadding(SystemTools.dp(5));
        bottomlayout.addView(timeView, LayoutHelper.createFrame(-2, -2, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        //直播状态
        liveStatusTv = new TextView(context);
        liveStatusTv.setTextSize(12);
        liveStatusTv.setTextColor(0xffffffff);
        liveStatusTv.setPadding(SystemTools.dp(15),SystemTools.dp(5),SystemTools.dp(15),SystemTools.dp(5));
        GradientDrawable liveStatusbg=new GradientDrawable();
        liveStatusbg.setColor(0xff81d1c4);
        // GradientDrawable reads these eight values as x/y pairs for top-left, top-right,
        // bottom-right and bottom-left. This gives a 10dp top-right corner and 20dp on the other
        // three.
        liveStatusbg.setCornerRadii(new float[]{SystemTools.dp(20),SystemTools.dp(20), SystemTools.dp(10),SystemTools.dp(10), SystemTools.dp(20),SystemTools.dp(20), SystemTools.dp(20),SystemTools.dp(20)});
        liveStatusTv.setBackground(liveStatusbg);
        // Added to the card itself rather than mainLayout, so the badge overlays the cover image
        // in the top-right corner instead of taking a row in the layout.
        addView(liveStatusTv,LayoutHelper.createFrame(-2, -2, Gravity.TOP | Gravity.RIGHT));
    }

    public void setData(Map<String, Object> data){
        // The cover goes back to the default image before anything else. A card with no usable
        // URL, or with null data, therefore never shows an earlier item's cover. With null data
        // the texts keep their old values.
        roundedImageView.setImageResource(R.mipmap.ic_classes_bg);
        if (data!=null) {
            // Concatenating with an empty string turns a missing or null value into the text
            // "null" before it is passed to SystemTools.filterNull. The title, time and cover URL
            // are read the same way.
            String status = SystemTools.filterNull(data.get("status") + "");
            int color = 0xff81d1c4;
            // Restores the badge text colour, the normal icons and the title colour, which the
            // Cancel and Complete branches change.
            liveStatusTv.setTextColor(0xffffffff);
            nameView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_livename, 0, 0, 0);
            timeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_livetime, 0, 0, 0);
            titleView.setTextColor(0xff333333);
            // "Running" gets the live label, "Cancel" and "Complete" get their own labels with the
            // grey styling, and any other value, including a missing one, gets the creating label.
            // Only the grey cases use colour 0xffe1e1e1.
            if ("Running".equals(status)) {
                liveStatusTv.setText("正在直播");
                color = 0xff81d1c4;
            } else if ("Cancel".equals(status)) {
                liveStatusTv.setText("已取消");
                liveStatusTv.setTextColor(0xff9a9a9a);
                titleView.setTextColor(0xff999999);
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_livename_end, 0, 0, 0);
                timeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_livetime_end, 0, 0, 0);
                color = 0xffe1e1e1;
            } else if ("Complete".equals(status)) {
                liveStatusTv.setText("已结束");
                liveStatusTv.setTextColor(0xff9a9a9a);
                titleView.setTextColor(0xff999999);
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_livename_end, 0, 0, 0);
                timeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_livetime_end, 0, 0, 0);
                color = 0xffe1e1e1;
            } else {
                liveStatusTv.setText("正在创建");
                color = 0xff81d1c4;
            }
            // A new drawable is made on each bind because the colour depends on status. Its
            // top-right corner is 5dp here, against 20dp on the others.
            GradientDrawable liveStatusbg = new GradientDrawable();
            liveStatusbg.setColor(color);
            liveStatusbg.setCornerRadii(new float[]{SystemTools.dp(20), SystemTools.dp(20), SystemTools.dp(5), SystemTools.dp(5), SystemTools.dp(20), SystemTools.dp(20), SystemTools.dp(20), SystemTools.dp(20)});
            liveStatusTv.setBackground(liveStatusbg);

            String img = SystemTools.filterNull(data.get("photoCoverUrl") + "");
            // The image is loaded only when the URL text is non-empty. Otherwise the default image
            // set at the top stays.
            if (!TextUtils.isEmpty(img)){
                Glide.with(context)
                        .load(img)
                        .into(roundedImageView);
            }
            String title = SystemTools.filterNull(data.get("title") + "");
            titleView.setText(title);
            String time = SystemTools.filterNull(data.get("startTime") + "");
            timeView.setText(SystemTools.dateEdit(time));
            // "broadcaster" is cast unchecked to a map. If it is missing or is not a map, the
            // exception escapes setData after the title and time are already set, and the name
            // keeps its old text.
            String name1 = SystemTools.filterNull(((Map<String,String>) data.get("broadcaster")).get("surname") + "");
            nameView.setText(name1);
        }
    }
}
