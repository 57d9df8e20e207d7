/*
 * Fills the lesson_item layout for each map in the given list, reusing recycled rows through a
 * ViewHolder kept in the view tag. A mode flag fixed at construction decides for every row whether
 * the sp_show block appears. Each row also gets its title and a cover image loaded from
 * photoCoverUrl.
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

/**
 * 电子书展示
 */
public class LessonShowAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    private List<Map<String, Object>> datas;
    /**
     * Set once in the constructor and never changed. Only the value 1 shows sp_show; any other
     * value hides it on every row.
     */
    private int state;

    public LessonShowAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas, int state) {

        this.context = context;
        this.inflater = inflater;
        this.datas = datas;
        this.state = state;

    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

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
            convertView = inflater.inflate(R.layout.lesson_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_view);
            holder.sp_show = (LinearLayout) convertView.findViewById(R.id.sp_show);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position is below datas.size(), so po equals position: 2 of 4 items gives 2.
        int po = position % datas.size();
        Map<String, Object> map = datas.get(po);
        holder.title.setText("" + map.get("title"));
        if (state == 1) {
            holder.sp_show.setVisibility(View.VISIBLE);
        } else {
            holder.sp_show.setVisibility(View.GONE);
        }
        String photoCoverUrl = SystemTools.filterNull("" + map.get("photoCoverUrl"));
        // Requires the constructor's context to be an Activity; otherwise this cast throws
        // ClassCastException.
        Utils.showImageRans((Activity) context, photoCoverUrl, 20, holder.img);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView img;
        public TextView title;
        public LinearLayout sp_show;
    }
}
