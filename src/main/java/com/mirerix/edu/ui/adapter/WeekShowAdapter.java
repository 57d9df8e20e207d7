package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;

import java.util.List;
import java.util.Map;

/**
 * Weekday chips (SystemTools.weekData(): maps with id and name) drawn with the add_class_item
 * layout. One day at a time is chosen: setBask remembers it and every chip is redrawn, the chosen
 * one in the selected style and the others in the plain style.
 */
public class WeekShowAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, Object>> datas;
    /**
     * Position of the chosen day; -1 until one is chosen.
     */
    private int selected = -1;

    public WeekShowAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas) {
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_class_item, null);
            holder = new ViewHolder();
            holder.bg = convertView.findViewById(R.id.bg);
            holder.name = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> m = datas.get(position);
        holder.name.setText(m.get("name") + "");
        if (position == selected) {
            holder.bg.setBackgroundResource(R.drawable.btn_corner_mic);
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.bg.setBackgroundResource(R.drawable.btn_corner_mics);
            holder.name.setTextColor(context.getResources().getColor(R.color.textunpublicity));
        }
        return convertView;
    }

    /**
     * Chooses the day at position and redraws the chips.
     */
    public void setBask(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public LinearLayout bg;
        public TextView name;
    }
}
