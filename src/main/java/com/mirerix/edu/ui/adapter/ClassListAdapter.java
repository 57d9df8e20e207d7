/*
 * Builds my_classe_item rows for classes from maps keyed id, title, creationTime, inviteCode,
 * studentCount, photoCoverUrl and creatorUserName. The role string passed to the constructor
 * chooses the row form. "Teacher" shows an add-student button, and any other value shows the
 * creator and creation time. A copy button puts the row's invite code on the clipboard. The
 * add-student button reports the position and class id to the listener registered through
 * setOnViewClickLitener. The context must be an Activity, because it is cast for image loading and
 * clipboard access.
 */
package com.mirerix.edu.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;

import java.util.List;
import java.util.Map;

public class ClassListAdapter extends BaseAdapter {
    private Context context = null;
    private List<Map<String, Object>> datas = null;
    private LayoutInflater inflater = null;
    /**
     * Compared with "Teacher" exactly and case-sensitively, so null or any other spelling gets the
     * non-teacher layout.
     */
    private String schoolPosition;

    public ClassListAdapter(Context context, LayoutInflater inflater,
                            List<Map<String, Object>> datas, String schoolPosition) {
        this.context = context;
        this.inflater = inflater;
        this.datas = datas;
        this.schoolPosition = schoolPosition;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.my_classe_item, null);
            holder = new ViewHolder();
            holder.fz_btn = convertView.findViewById(R.id.fz_btn);
            holder.text = convertView.findViewById(R.id.text);
            holder.title_class = convertView.findViewById(R.id.title_class);
            holder.class_num = convertView.findViewById(R.id.class_num);//班级人数
            holder.class_img = convertView.findViewById(R.id.class_img);
            holder.create_show = convertView.findViewById(R.id.create_show);//创建人创建时间
            holder.add_stu = convertView.findViewById(R.id.add_stu);//添加学生按钮
            holder.user = convertView.findViewById(R.id.user);//创建人
            holder.time = convertView.findViewById(R.id.time);//创建时间

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners below can capture it; with getCount equal to
        // datas.size(), the modulo leaves the position unchanged.
        final int finalPosition = position % datas.size();

        // 设置原始数据
        Map<String, Object> m = datas.get(finalPosition);
        // The + "" turns a missing value into the string "null" before it reaches
        // SystemTools.filterNull.
        final String schoolClassId = SystemTools.filterNull(m.get("id") + "");
        final String classTitle = SystemTools.filterNull(m.get("title") + "");
        final String creationTime = SystemTools.filterNull(m.get("creationTime") + "");

        holder.text.setText(String.format("%s", datas.get(finalPosition).get("inviteCode")));
        holder.title_class.setText(classTitle);
        // A studentCount of 25 is shown as "25人", and a missing count is shown as "null人".
        holder.class_num.setText(String.format("%s人", datas.get(finalPosition).get("studentCount")));
        // The cast throws ClassCastException if the adapter was built with a context that is not
        // an Activity.
        Utils.showImages((Activity) context, "" + datas.get(finalPosition).get("photoCoverUrl"), holder.class_img);
        // Each branch sets the visibility of both views explicitly, so the row shows exactly one
        // of the two forms whatever the layout's defaults are.
        if (!"Teacher".equals(schoolPosition)) {
            holder.add_stu.setVisibility(View.GONE);
            holder.create_show.setVisibility(View.VISIBLE);
            //创建人 创建时间
            String time = SystemTools.dateEdit(creationTime);
            holder.user.setText(String.format("创建人：%s", datas.get(finalPosition).get("creatorUserName")));
            holder.time.setText(String.format("创建时间：%s", time));
        } else {
            holder.add_stu.setVisibility(View.VISIBLE);
            holder.create_show.setVisibility(View.GONE);
        }

        // The anonymous listener needs a final reference to this row's holder.
        final ViewHolder finalHolder = holder;
        holder.fz_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The text is read when the tap happens, so the copy always takes the invite code
                // the row shows at that moment, even after the view has been recycled and rebound.
                String editTextString = SystemTools.filterNull(finalHolder.text.getText() + "");
                if (SystemTools.setClipboard((Activity) context, editTextString)) {
                    SystemTools.Toast(context, "复制成功");
                }
            }
        });

        // Each bind replaces the listener, capturing this bind's position and class id.
        // mOnViewClickLitener is not null-checked, so it must be registered before a teacher can
        // tap the button.
        holder.add_stu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnViewClickLitener.onItemClick(finalPosition, schoolClassId);
            }
        });

        return convertView;
    }

    /**
     * Receives add-student taps and is set through setOnViewClickLitener.
     */
    private OnViewClickLitener mOnViewClickLitener;

    public void setOnViewClickLitener(OnViewClickLitener onViewClickLitener) {
        mOnViewClickLitener = onViewClickLitener;
    }

    /**
     * Callback for the add-student button, carrying the row index and the class id read from the
     * row's "id" entry.
     */
    public interface OnViewClickLitener {
        void onItemClick(int position, String schoolClassId);
    }

    public static class ViewHolder {
        public TextView fz_btn;
        public TextView text;
        public TextView title_class;
        public ImageView class_img;
        public TextView add_stu;
        public TextView class_num;
        public TextView time;
        public LinearLayout create_show;
        public TextView user;
    }

}
