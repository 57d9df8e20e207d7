/*
 * Lists homework tasks from maps. Each row shows the cover image of the nested "lesson" map, the
 * title, a type label, a marking state, the class name and the first ten characters of the
 * formatted creation time. Labels are picked by comparing the string forms of homeworkType and
 * isCommentAll. Unlike the student adapters, it keeps no record of its views and adds no methods
 * beyond the adapter's own.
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

public class TaskShowAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private List<Map<String, Object>> datas;

    public TaskShowAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas) {
        this.context = context;
        this.inflater = inflater;
        this.datas = datas;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.task_item, null);
            holder = new ViewHolder();
            holder.img = convertView.findViewById(R.id.img_view);
            holder.class_name = convertView.findViewById(R.id.class_name);
            holder.title = convertView.findViewById(R.id.title);
            holder.time = convertView.findViewById(R.id.time);
            holder.type = convertView.findViewById(R.id.type);
            holder.state = convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int _index = position % datas.size();
        Map<String, Object> data = datas.get(_index);
        // lesson must be present, because its cover URL is read without a null check. Appending ""
        // turns a missing URL into "null" before filterNull sees it.
        Map<String, Object> lessonDto = (Map<String, Object>) data.get("lesson");
        String photoCoverUrl = SystemTools.filterNull(lessonDto.get("photoCoverUrl") + "");
        // The cover is loaded only for a non-empty URL. Otherwise the image is cleared so a
        // recycled row does not show a previous cover.
        if (!(photoCoverUrl == null || "".equals(photoCoverUrl))) {
            Utils.showImageRans((Activity) context, photoCoverUrl, SystemTools.dp(20.0F), holder.img);
        } else {
            holder.img.setImageDrawable(null);
        }
        holder.title.setText(data.get("title") + "");
        String homeworkType = SystemTools.filterNull(data.get("homeworkType") + "");
        String isCommentAll = SystemTools.filterNull(data.get("isCommentAll") + "");
        String creationTime = SystemTools.dateEdit(data.get("creationTime") + "");
        // Only the string "1" picks the first label; any other value, "null" included, gets the
        // second. Both labels use the same background.
        if ("1".equals(homeworkType)) {
            holder.type.setText("视频配音");
            holder.type.setBackgroundResource(R.mipmap.ic_course_flag);
        } else {
            holder.type.setText("绘本配音");
            holder.type.setBackgroundResource(R.mipmap.ic_course_flag);
        }
        // Comparing the string form matches both a Boolean true and the text "true". Anything
        // else, a missing value included, shows the pending state.
        if ("true".equals(isCommentAll)) {
            holder.state.setBackgroundResource(R.drawable.recent_state_view6);
            holder.state.setText("已批改");
        } else {
            holder.state.setBackgroundResource(R.drawable.btn_65d4c4_8_left_bottom);
            holder.state.setText("待批改");
        }
        // dateEdit's result needs at least ten characters, or substring throws
        // StringIndexOutOfBoundsException.
        String dst = creationTime.substring(0, 10);
        holder.time.setText(String.format("布置时间：%s", dst));
        // A missing className prints as "null".
        holder.class_name.setText(String.format("班级：%s", data.get("className")));
        return convertView;
    }

    /**
     * Caches one task row's child views in its tag, so rebinding a recycled row skips the lookups.
     */
    public static class ViewHolder {
        public TextView title, class_name, time, type;
        public TextView state;
        public ImageView img;
        public LinearLayout sc_btn;
    }
}
