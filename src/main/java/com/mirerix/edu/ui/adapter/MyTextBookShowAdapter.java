/*
 * Feeds a grid with one vertical tile per map in the caller's list, which is held by reference, so
 * the caller's removals show once it refreshes the grid. getView builds a tile's cover, title and
 * delete views in code only when it has no view to reuse, caches them in a ViewHolder tag, and on
 * every call fills them from the row map and rebinds the delete click. A click passes the row's id
 * as a string to the Det given to delete, if one is set.
 */
package com.mirerix.edu.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;

import java.util.List;
import java.util.Map;

/**
 * Grid of the textbooks added to a course (maps with id, title and the cover url). Each tile is
 * built in code: cover, title and a delete button that hands the book's id to the Det callback;
 * the caller removes the book from its list and refreshes the grid.
 */
public class MyTextBookShowAdapter extends BaseAdapter {
    /**
     * Must be an Activity, since getView casts it for the image loader.
     */
    private Context context;
    private List<Map<String, Object>> datas;
    /**
     * Null until delete is called; clicks before that do nothing.
     */
    private Det det;

    public interface Det {
        void del(String ids);
    }

    /**
     * The tiles are built in code, so the inflater is not needed.
     */
    public MyTextBookShowAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Registers the callback that the delete buttons report to.
     */
    public void delete(Det det) {
        this.det = det;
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
        // A tile is built only when there is no view to recycle; a recycled tile gives back its
        // holder from the tag.
        if (convertView == null) {
            LinearLayout tile = new LinearLayout(context);
            tile.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.img = new ImageView(context);
            holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tile.addView(holder.img, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 100));
            holder.title = new TextView(context);
            holder.title.setTextSize(13);
            holder.title.setTextColor(0xff333333);
            holder.title.setGravity(Gravity.CENTER);
            holder.title.setSingleLine(true);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            tile.addView(holder.title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 5, 0, 0));
            holder.del = new TextView(context);
            holder.del.setText("删除");
            holder.del.setTextSize(12);
            holder.del.setTextColor(Color.WHITE);
            holder.del.setPadding(SystemTools.dp(12), SystemTools.dp(3), SystemTools.dp(12), SystemTools.dp(3));
            SystemTools.setCornerBackground(holder.del, 12, 12, 12, 12, 0xffffb800);
            tile.addView(holder.del, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 5, 0, 5));
            convertView = tile;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // final so the click listener below keeps this row's map.
        final Map<String, Object> m = datas.get(position);
        // A missing title shows as the text null, since string concatenation converts null that
        // way.
        holder.title.setText(m.get("title") + "");
        Utils.showImageRans((Activity) context, SystemTools.filterNull(m.get("url") + ""), 10, holder.img);
        // Set on every bind, replacing the listener from the tile's previous row, so a recycled
        // tile deletes the book it now shows.
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (det != null) {
                    // String.valueOf turns a missing id into the string null, so the callback
                    // never receives a null reference.
                    det.del(String.valueOf(m.get("id")));
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView del;
    }
}
