/*
 * Shows one recent course from an inflated layout. setData fills the cover image, status tag,
 * weekday with start time, title, teacher and class name from a Course; a null Course leaves the
 * views unchanged.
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
import com.mirerix.edu.model.Course;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;

public class RecentCourseItem extends LinearLayout {

    private Context mContext;
    private final ImageView imgView;
    private final TextView stateText;
    private final TextView timeView;
    private final TextView courTitle;
    private final TextView teachName;
    private final TextView className;

    public RecentCourseItem(Context context) {
        super(context);
        this.mContext = context;
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        View view = LayoutInflater.from(context).inflate(R.layout.recent_courses_item, null);
        addView(view, new ViewGroup.LayoutParams(-1, -2));
        imgView = view.findViewById(R.id.cour_img);
        stateText = view.findViewById(R.id.state_text);
        timeView = view.findViewById(R.id.time);
        courTitle = view.findViewById(R.id.cour_title);
        teachName = view.findViewById(R.id.teach_name);
        className = view.findViewById(R.id.class_name);
    }

    public void setData(Course item) {
        if (item == null) {
            return;
        }
        // The cast requires the cell to be created with a FragmentActivity context.
        Utils.showImageRans((FragmentActivity) mContext, item.getPhotoCoverUrl(), SystemTools.dp(10), imgView);

        stateText.setBackgroundResource(R.drawable.recent_state_view);
        // isDeleted true shows the completed label, and false shows the in-progress label.
        if (item.isDeleted()) {
            stateText.setText("已完成");
        } else {
            stateText.setText("进行中");
        }

        String time = SystemTools.dateEdit(item.getStartTime());
        // Characters 0 to 9 of the edited start time go to dateToWeek, and characters 11 to 15
        // follow after a space, so dateEdit's result must be at least 16 characters long or
        // substring throws.
        String ss = SystemTools.dateToWeek(time.substring(0, 10)) + " " + time.substring(11, 16);
        timeView.setText(ss);
        courTitle.setText(item.getTitle());
        teachName.setText(item.getTeacher());
        className.setText(item.getClassName());
    }
}
