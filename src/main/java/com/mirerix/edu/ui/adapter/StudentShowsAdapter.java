/*
 * Lists students from maps. Name and avatar come from the row map, and score and course times come
 * from its nested "studentProfileDto" map. Each bound view gets its index as the input text and is
 * recorded in a static list. setBask walks that list and resets every recorded row except the
 * given one to the empty icon, without rebinding.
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
import com.mirerix.edu.tools.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentShowsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private List<Map<String, Object>> datas;
    /**
     * Static, so setBask can reach it; each new adapter clears the rows recorded by earlier
     * adapters.
     */
    private static List<View> viewList = new ArrayList<>();

    public StudentShowsAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas) {
        this.context = context;
        this.inflater = inflater;
        this.datas = datas;
        viewList.clear();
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
            convertView = inflater.inflate(R.layout.student_item, null);
            holder = new ViewHolder();
            holder.img = convertView.findViewById(R.id.img_view);
            holder.img1 = convertView.findViewById(R.id.img1);
            holder.img2 = convertView.findViewById(R.id.img2);

            holder.jf = convertView.findViewById(R.id.jf);
            holder.title = convertView.findViewById(R.id.title);
            holder.time = convertView.findViewById(R.id.time);
            holder.stime = convertView.findViewById(R.id.stime);
            holder.input = convertView.findViewById(R.id.input);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int _index = position % datas.size();
        Map<String, Object> data = datas.get(_index);
        // studentProfileDto must be present, because its fields are read below without a null
        // check.
        Map<String, Object> studentProfileDto = (Map<String, Object>) data.get("studentProfileDto");
        // Appending "" writes "null" for a missing key, here and in the score and time fields.
        holder.title.setText(data.get("surname") + "");
        holder.jf.setText(studentProfileDto.get("totalScore") + "");
        holder.time.setText(studentProfileDto.get("totalCourseTime") + "");
        holder.stime.setText(studentProfileDto.get("consumeCourseTime") + "");
        String avatar = data.get("avatarUrl") + "";
        Utils.showImageRans((Activity) context, avatar, 10, holder.img);
        // setBask parses this text back to tell which row a recorded view shows.
        holder.input.setText(String.valueOf(_index));
        if (!viewList.contains(convertView)) {
            viewList.add(convertView);
        }
        return convertView;
    }

    /**
     * 重置未选中项
     *
     * @param postiont
     */
    public static void setBask(int postiont) {
        if (viewList != null && !viewList.isEmpty()) {
            for (View v : viewList) {
                ImageView Img1 = v.findViewById(R.id.img1);
                ImageView Img2 = v.findViewById(R.id.img2);
                TextView Input = v.findViewById(R.id.input);
                // With five recorded rows indexed 0 to 4 and postiont 2, rows 0, 1, 3 and 4 show
                // the empty icon.
                int _i = Integer.parseInt("" + Input.getText());
                // The row matching postiont is left unchanged; only the others are reset.
                if (postiont != _i) {
                    Img1.setVisibility(View.VISIBLE);
                    Img2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Caches one row's child views in its tag. img1 and img2 are the empty and filled icons that
     * setBask switches.
     */
    public static class ViewHolder {
        public TextView title, jf, time, stime;
        public TextView input;
        public ImageView img;
        public ImageView img1;//空心图标
        public ImageView img2;//实心图标
    }
}
