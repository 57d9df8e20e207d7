/*
 * Class card inflated from my_classe_items that shows one class's invite code, title, student
 * count and cover, and forwards taps to an OnClassesItemClickListener. setData stores the bound
 * Classes and switches the layout by role: teachers see the add-student button, others see the
 * creator name and creation date. The three click handlers read the classes field at click time,
 * so they report whatever was last bound.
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
import com.mirerix.edu.model.Classes;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;

public class ClassesItem extends LinearLayout {

    private Context mContext;
    private Classes classes;
    private final TextView fz_btn;
    private final TextView text;//邀请码
    private final TextView time;//创建时间
    private final TextView title_class;//课堂名称
    private final TextView class_num;//班级人数
    private final TextView user;//创建人
    private final ImageView class_img;//课堂图标
    private final LinearLayout create_show;//创建人和创建时间，非老师时显示
    private final TextView add_stu;//学生添加按钮
    /**
     * Optional; each click handler checks it for null and otherwise does nothing.
     */
    private OnClassesItemClickListener onClassesItemClickListener;

    public void setOnClassesItemClickListener(OnClassesItemClickListener onClassesItemClickListener) {
        this.onClassesItemClickListener = onClassesItemClickListener;
    }

    public ClassesItem(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated without a parent and then added with explicit MATCH_PARENT/WRAP_CONTENT params,
        // since a null root drops the layout's own root params.
        View view = LayoutInflater.from(context).inflate(R.layout.my_classe_items, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fz_btn = view.findViewById(R.id.fz_btn);
        text = view.findViewById(R.id.text);
        title_class = view.findViewById(R.id.title_class);
        class_num = view.findViewById(R.id.class_num);
        class_img = view.findViewById(R.id.class_img);
        create_show = view.findViewById(R.id.create_show);
        add_stu = view.findViewById(R.id.add_stu);
        user = view.findViewById(R.id.user);
        time = view.findViewById(R.id.time);


        // The copy button, the add-student button and the whole card map to onCopy, onAdd and
        // onItemClick; before setData runs they pass null.
        fz_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClassesItemClickListener != null) {
                    onClassesItemClickListener.onCopy(classes);
                }
            }
        });

        add_stu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClassesItemClickListener != null) {
                    onClassesItemClickListener.onAdd(classes);
                }
            }
        });

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClassesItemClickListener != null) {
                    onClassesItemClickListener.onItemClick(classes);
                }
            }
        });
    }

    /**
     * A null argument clears the stored item but leaves the views showing the previous data.
     */
    public void setData(Classes classes) {
        this.classes = classes;
        if (classes != null) {
            String creationTime = classes.getCreationTime();
            text.setText(classes.getInviteCode());
            title_class.setText(classes.getTitle());
            // The count gets the 人 suffix, so 25 students shows as 25人.
            class_num.setText(classes.getStudentCount() + "人");
            // mContext must be a FragmentActivity here, otherwise the cast throws
            // ClassCastException.
            Utils.showImages((FragmentActivity) mContext, classes.getPhotoCoverUrl(), class_img);
            // Non-teachers get the creator row with the date reformatted by SystemTools.dateEdit,
            // and the add button is hidden.
            if (!classes.isTeacher()) {
                add_stu.setVisibility(GONE);
                create_show.setVisibility(VISIBLE);
                String createDate = SystemTools.dateEdit(creationTime);
                user.setText("创建人：" + classes.getCreatorUserName());
                time.setText("创建时间：" + createDate);
            } else {
                add_stu.setVisibility(VISIBLE);
                create_show.setVisibility(GONE);
            }
        }
    }

    public interface OnClassesItemClickListener {
        void onAdd(Classes classes);

        void onCopy(Classes classes);

        void onItemClick(Classes classes);
    }
}
