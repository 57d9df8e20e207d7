/*
 * Shows string-keyed maps in the made_item layout and keeps a static registry of row views, so
 * static calls can restyle rows without going through the ListView. getView fills each row and
 * stores its list index as text in the input view, and attach and detach callbacks keep the
 * registry in step with the window. setBask then highlights one index by reading that stored text
 * back, and setVst shows or hides the sel block on every registered row.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 制作书界面
 */
public class MadeBookShowAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    private List<Map<String, Object>> datas;

    /**
     * Static, so it is shared by every instance and outlives any single adapter. Each view
     * returned by getView is listed once while it is attached to a window.
     */
    private static List<View> viewList = new ArrayList<>();

    public MadeBookShowAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas) {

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
            convertView = inflater.inflate(R.layout.made_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_view);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
            holder.input = (TextView) convertView.findViewById(R.id.input);

            convertView.setTag(holder);
            // The listener is registered only on freshly inflated views, so a recycled row does
            // not collect duplicate listeners. The contains check stops the same view from being
            // listed twice.
            convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!viewList.contains(v)) {
                        viewList.add(v);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Removing the view on detach keeps setBask and setVst from touching rows that
                    // are no longer in a window.
                    viewList.remove(v);
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int po = position % datas.size();
        Map<String, Object> map = datas.get(po);
        holder.title.setText("" + map.get("title"));
        String photoCoverUrl = SystemTools.filterNull("" + map.get("photoCoverUrl"));
        Utils.showImageRans((Activity) context, photoCoverUrl, 10, holder.img);
        // setBask parses this index back, so the input view must hold plain digits only.
        holder.input.setText(po + "");
        // The row is added even before it is attached, so a static call made right after getView
        // already reaches it.
        if (!viewList.contains(convertView)) {
            viewList.add(convertView);
        }
        return convertView;
    }

    public static void setBask(int po) {
        if (viewList == null || viewList.isEmpty()) {
            return;
        }
        for (View view : viewList) {
            ImageView img1 = (ImageView) view.findViewById(R.id.img1);
            ImageView img2 = (ImageView) view.findViewById(R.id.img2);
            TextView input = (TextView) view.findViewById(R.id.input);
            // Integer.parseInt throws NumberFormatException if input holds anything other than the
            // index that getView wrote.
            int pos = Integer.parseInt("" + input.getText());
            // Rows whose stored index equals po show img2 and all other rows show img1. For
            // example, setBask(2) shows img2 on the row holding "2" and img1 on the rows holding
            // "0", "1" and "3".
            if (pos != po) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
            } else {
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void setVst(int tag) {
        if (viewList == null || viewList.isEmpty()) {
            return;
        }
        for (View view : viewList) {
            LinearLayout sel = (LinearLayout) view.findViewById(R.id.sel);
            // Only tag 0 shows sel; every other tag hides it on all registered rows.
            if (tag == 0) {
                sel.setVisibility(View.VISIBLE);
            } else {
                sel.setVisibility(View.GONE);
            }
        }
    }

    public static class ViewHolder {
        public ImageView img;
        public TextView title;
        public ImageView img1;
        public ImageView img2;
        public TextView input;
    }
}
