/*
 * Renders a list of string-keyed maps into the intera_room_item layout with the usual ListView
 * holder pattern. The adapter keeps the list reference it is given, so getCount and getItem always
 * reflect the caller's list. getView inflates a row only when no recycled view is supplied and
 * caches the child views in a ViewHolder stored as the tag. It then fills the cover image, title,
 * status badge, teacher and creation time from fixed map keys.
 */
package com.mirerix.edu.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;

import java.util.List;
import java.util.Map;

/**
 * 互动课堂
 */
public class InteraRoomAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    private List<Map<String, Object>> datas;

    public InteraRoomAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas) {

        this.context = context;
        this.inflater = inflater;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    /**
     * Returning false makes the ListView ask isEnabled for each position, and BaseAdapter answers
     * true by default.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.intera_room_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_view);
            holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.end_time = (TextView) convertView.findViewById(R.id.end_time);
            holder.num_peopel = (TextView) convertView.findViewById(R.id.num_peopel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position is always below getCount, so the modulo leaves it unchanged: position 3 with 5
        // items gives 3. An empty list would divide by zero here, but getCount is then 0 and no
        // rows are requested.
        int po = position % datas.size();
        Map<String, Object> map = datas.get(po);
        // Concatenating with "" turns a missing key into the text "null" before filterNull
        // receives it.
        String photoCoverUrl = SystemTools.filterNull("" + map.get("photoCoverUrl"));
        String isDeleted = SystemTools.filterNull("" + map.get("isDeleted"));
        // The cast requires the constructor's context to be an Activity; any other Context throws
        // ClassCastException here.
        Utils.showImageRans((Activity) context, photoCoverUrl, 10, holder.img);
        holder.title.setText("" + map.get("title"));
        // Only the exact string "true" selects the ended badge. Any other value, including a
        // missing key, shows the in-progress badge.
        if ("true".equals(isDeleted)) {

            holder.state.setBackgroundResource(R.drawable.recent_state1);
            holder.state.setText("已结束");
        } else {
            holder.state.setBackgroundResource(R.drawable.recent_state2);
            holder.state.setText("进行中");
        }
        holder.class_name.setText("" + map.get("teacher")); //教师名字
        String creationTime = SystemTools.dateEdit("" + map.get("creationTime"));
        holder.end_time.setText(creationTime); //时间
        String lastModificationTime = SystemTools.dateEdit("" + map.get("lastModificationTime"));
        holder.num_peopel.setText("" + map.get("deleterUserId"));// 参与人数
        return convertView;
    }

    public static class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView state;
        public TextView num_peopel;
        public TextView class_name;
        public TextView end_time;
    }
}
