/*
 * Renders one homework entry as a colored card. The card has a cover image with a type tag on the
 * left, a two-line title beside it, a status badge in the top-right corner, and a strip underneath
 * with the class name and the assignment time. The constructor builds every view once, and
 * setData(HomeworkBean, boolean) refills their text, image and badge, so one cell can be reused
 * for different beans. The badge's wording and color come from isCommentAll when the boolean is
 * true and from isMyComplete otherwise, and setHandleFlag picks the background.
 */
package com.mirerix.edu.ui.cell.classes;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.dataserver.result.homework.HomeworkBean;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;

public class ClassesWorkCell extends LinearLayout {

    /**
     * Kept so that setData can cast it for Utils.showImageRans.
     */
    private Context mContext;
    private final ImageView courseImg;
    private final TextView courseTypeView;
    private final TextView contentTv;
    private final TextView handleFlagView;
    private final TextView timeView;
    private final TextView classNameTv;

    public ClassesWorkCell(Context context) {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(-1,-2));

        FrameLayout cardView = new FrameLayout(context);
        SystemTools.setCornerBackground(cardView,7,7,7,7,getResources().getColor(R.color.color_6699F8));
        addView(cardView,LayoutHelper.createLinear(-1,-2));

        FrameLayout frameLayout = new FrameLayout(context);
        // The image block is 90 by 70 with margins of 10. The title's left margin of 105 in the
        // same card clears the 10 + 90 and leaves a gap of 5.
        cardView.addView(frameLayout,LayoutHelper.createFrame(90,70f, Gravity.CENTER_VERTICAL,10,10,10,10));
        
        courseImg = new ImageView(context);
        courseImg.setImageResource(R.mipmap.ic_classes_bg);
        courseImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameLayout.addView(courseImg,LayoutHelper.createFrame(90,60f,0,10,0,0));

        courseTypeView = new TextView(context);
        courseTypeView.setTextSize(11);
        courseTypeView.setBackgroundResource(R.mipmap.ic_course_flag);
        courseTypeView.setGravity(Gravity.CENTER);
        courseTypeView.setTextColor(getResources().getColor(R.color.color_FFB700));
        frameLayout.addView(courseTypeView,LayoutHelper.createFrame(-1,-2,Gravity.TOP));

        contentTv = new TextView(context);
        contentTv.setTextSize(15);
        contentTv.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        contentTv.setMaxLines(2);
        contentTv.setLineSpacing(0,1.1f);
        contentTv.setEllipsize(TextUtils.TruncateAt.END);
        cardView.addView(contentTv,LayoutHelper.createFrame(-2,-2,Gravity.CENTER_VERTICAL,105,0,15,0));

        handleFlagView = new TextView(context);
        handleFlagView.setTextSize(12);
        handleFlagView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        // Placeholder text until setData replaces it; the badge has no background until
        // setHandleFlag runs.
        handleFlagView.setText("待批改");
        handleFlagView.setPadding(SystemTools.dp(15),SystemTools.dp(3),SystemTools.dp(15),SystemTools.dp(3));
        cardView.addView(handleFlagView,LayoutHelper.createFrame(-2,-2,Gravity.TOP | Gravity.RIGHT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(0,SystemTools.dp(5),0,SystemTools.dp(5));
        SystemTools.setCornerBackground(layout,0,0,15,15,getResources().getColor(R.color.color_95BAFF));
        addView(layout,LayoutHelper.createLinear(-1,-2,15,0,15,0));

        classNameTv = new TextView(context);
        classNameTv.setTextSize(12);
        classNameTv.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        classNameTv.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(classNameTv,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));

        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setSingleLine(true);
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        timeView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        timeView.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(timeView,LayoutHelper.createLinear(0,-2,1,Gravity.CENTER_VERTICAL));
    }

    /**
     * Builds a new drawable on each call. The eight radii are x/y pairs for top-left, top-right,
     * bottom-right and bottom-left, so only the top-right (3 dp) and bottom-left (18 dp) corners
     * are rounded. False selects color_63d5c4 and true selects color_CCCCCC.
     */
    private void setHandleFlag(boolean nMyComplete){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(new float[]{0,0,
                SystemTools.dp(3),SystemTools.dp(3),0,0,
                SystemTools.dp(18),SystemTools.dp(18)});
        if(!nMyComplete)
            gradientDrawable.setColor(getResources().getColor(R.color.color_63d5c4));
        else
            gradientDrawable.setColor(getResources().getColor(R.color.color_CCCCCC));
        handleFlagView.setBackground(gradientDrawable);
    }

    /**
     * A null bean returns before any view is touched, so a reused cell keeps showing the previous
     * entry.
     */
    public void setData(HomeworkBean bean,boolean leaderFlag){
        if(bean==null)
            return;
        // With a null or empty URL the image is cleared.
        if(bean.photoCoverUrl!=null && !"".equals(bean.photoCoverUrl)){
            // Precondition: the cell's context must be a FragmentActivity, or this cast throws
            // ClassCastException.
            Utils.showImageRans((FragmentActivity) mContext,bean.photoCoverUrl,SystemTools.dp(10),courseImg);
        }else{
            courseImg.setImageDrawable(null);
        }
        contentTv.setText(bean.title);
        int type = bean.homeworkType;
        String sTemp = SystemTools.dateEdit(bean.creationTime);
        // homeworkType 1 and 0 each get their own label, and any other value, such as 2 or -1,
        // falls to the last label.
        if(type==1) {
            courseTypeView.setText("视频配音");
        }else if(type==0){
            courseTypeView.setText("绘本配音");
        }else{
            courseTypeView.setText("自制作业");
        }

        // Example: leaderFlag true with isCommentAll false gives the to-be-reviewed text on
        // color_63d5c4. leaderFlag false with isMyComplete true gives the completed text on
        // color_CCCCCC.
        if(leaderFlag){
            if(bean.isCommentAll)
                handleFlagView.setText("已批改");
            else
                handleFlagView.setText("待批改");
            setHandleFlag(bean.isCommentAll);
        }else{
            if(bean.isMyComplete)
                handleFlagView.setText("已完成");
            else
                handleFlagView.setText("待完成");
            setHandleFlag(bean.isMyComplete);
        }
        // Keeps the first 16 characters of the formatted creation time. dateEdit must return at
        // least 16 characters, or substring throws StringIndexOutOfBoundsException.
        String time = sTemp.substring(0,16);
        timeView.setText("布置时间: "+time);
        classNameTv.setText("班级: "+bean.className);

    }
}
