/*
 * Shows selectable users from maps, each row with a name, an avatar and a check mark whose
 * visibility comes from checkedSet. isVist toggles a row index in checkedSet. It also flips the
 * check mark on recorded views bound to that index, found by parsing the index text getView
 * writes. Because getView sets the mark from checkedSet on each bind, a row keeps its state when
 * its view is recycled or rebound.
 */
package com.mirerix.edu.ui.adapter;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectUserShowAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private List<Map<String, Object>> datas;
    /**
     * Every view getView has returned; each is recorded once.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * Row indices whose check mark is shown.
     */
    private Set<Integer> checkedSet = new HashSet<>();

    public SelectUserShowAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas) {
        this.context = context;
        this.inflater = inflater;
        this.datas = datas;
        this.viewList.clear();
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
            convertView = inflater.inflate(R.layout.sel_stu_item, null);
            holder = new ViewHolder();
            holder.img = convertView.findViewById(R.id.head_img);
            holder.img2 = convertView.findViewById(R.id.img2);
            holder.input = convertView.findViewById(R.id.input);
            holder.title = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For positions the list asks for, _index equals position. datas must not be empty when
        // this runs.
        int _index = position % datas.size();
        Map<String, Object> data = datas.get(_index);
        SystemTools.filterNull(data.get("id") + "");
        // A missing surname shows as the text "null".
        holder.title.setText(data.get("surname")+"");

        String avatar = SystemTools.filterNull(data.get("avatarUrl") + "");
        Utils.showImagetRans((Activity) context, avatar, 20, holder.img);
        // This index text is how isVist matches a recorded view to its row.
        holder.input.setText(String.valueOf(_index));
        // Set on each bind, so a recycled view drops the mark of the row it showed before.
        holder.img2.setVisibility(checkedSet.contains(_index) ? View.VISIBLE : View.GONE);
        if (!viewList.contains(convertView)) {
            viewList.add(convertView);
        }
        return convertView;
    }

    /**
     * 点选
     *
     * @param postiont
     */
    @SuppressLint("WrongConstant")
    public void isVist(int postiont) {
        // Nothing changes, checkedSet included, until getView has returned at least one view.
        if (viewList != null && !viewList.isEmpty()) {
            // remove returns false when the index was absent, and the index is then added. Calling
            // with 2 twice adds 2 and then removes it.
            if (!checkedSet.remove(postiont)) {
                checkedSet.add(postiont);
            }
            for (View v : viewList) {
                ImageView Img2 = v.findViewById(R.id.img2);
                TextView Input = v.findViewById(R.id.input);
                int _i = Integer.parseInt("" + Input.getText());
                if (postiont == _i) {
                    // 0 is View.VISIBLE, so the mark on each matching view is flipped.
                    if (Img2.getVisibility() == 0) {
                        Img2.setVisibility(View.GONE);
                    } else {
                        Img2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Caches one row's child views in its tag. img2 is the check mark that checkedSet drives.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView input;
        public ImageView img;
        public ImageView img2;//勾
    }
}
