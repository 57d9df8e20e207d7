/*
 * Shows one homework entry in a row inflated from an XML layout. setData fills the cover image,
 * title, class name, a label for the homework type code, a corrected or pending state, and the
 * creation time cut to its first 16 characters. A null item leaves the row unchanged.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mirerix.edu.R;
import com.mirerix.edu.dataserver.result.homework.HomeworkBean;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;

public class HomeWorkItem extends LinearLayout {
    private ImageView imgView;
    private TextView className;
    private TextView  titleView;
    private TextView   timeView;
    private TextView   typeView;
    private TextView  stateView;
    private Context mContext;

    public HomeWorkItem(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        View view = LayoutInflater.from(context).inflate(R.layout.task_item, null);
        addView(view, new ViewGroup.LayoutParams(-1, -2));
        imgView =  view.findViewById(R.id.img_view);
        className = view.findViewById(R.id.class_name);
        titleView = view.findViewById(R.id.title);
         timeView = view.findViewById(R.id.time);
         typeView = view.findViewById(R.id.type);
        stateView = view.findViewById(R.id.state);
    }

    public void setData(HomeworkBean item) {
        if (item!=null){
           // The cover loads only for a non-empty URL, otherwise the image view is cleared.
           // The constructor's context must be a FragmentActivity or the cast throws.
           if (item.photoCoverUrl!=null&&!"".equals(item.photoCoverUrl)){
               Utils.showImageRans((FragmentActivity)mContext,item.photoCoverUrl, SystemTools.dp(10),imgView);
           }else {
               imgView.setImageDrawable(null);
           }
           titleView.setText(item.title);
            // Type 1 gets the video dubbing label and type 0 the picture-book dubbing label. Every
            // other value falls to the self-made homework label.
            int homeworkType = item.homeworkType;
            String createTime = SystemTools.dateEdit(item.creationTime);
            if (homeworkType==1){
                typeView.setText("视频配音");
            }else if (homeworkType==0){
                typeView.setText("绘本配音");
            }else {
                typeView.setText("自制作业");
            }

            // Shows the corrected text when isCommentAll is true and the pending text otherwise.
            if (item.isCommentAll){//批改完成
                stateView.setText("已批改");
            }else {
                stateView.setText("待批改");
            }

            // Keeps only the first 16 characters of the dateEdit result. A shorter result makes
            // substring throw, which escapes setData with timeView and className not yet updated.
            String substring = createTime.substring(0, 16);
            timeView.setText(substring);
            className.setText(item.className);
        }

    }
}
