/*
 * Base class for ListView adapters backed by the List passed to the constructor. Count and items
 * come straight from that list, the id is the position, and subclasses must write getView. The
 * nested ViewHolder inflates a row layout once, stores itself as the row view's tag, and caches
 * child views by id so later lookups skip findViewById. Its setters return the holder so calls can
 * be chained.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mirerix.edu.R;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    /**
     * The list is kept as given. If it is null, getCount throws, and changes to it only appear
     * after notifyDataSetChanged.
     */
    protected List<T> _data;
    protected Context context;

    public CommonAdapter(Context context, List<T> data) {
        this._data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because ids are positions, an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public abstract View getView(final int position, View convertView, ViewGroup parent);

    protected static class ViewHolder {
        private SparseArray<View> views;
        private View convertView;
        private int position;
        private Context context;

        public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
            this.context = context;
            this.position = position;
            this.views = new SparseArray<View>();
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            // get() uses this tag to find the holder again when the row view comes back as
            // convertView.
            convertView.setTag(this);
        }

        /**
         * 拿到一个ViewHolder对象
         *
         * @param context
         * @param convertView
         * @param parent
         * @param layoutId
         * @param position
         * @return
         */
        public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {

            // A null convertView means there is no recycled row, so a new layout is inflated.
            // Otherwise the holder stored in the tag is reused and only its position is updated,
            // which relies on convertView having been created by this ViewHolder.
            if (convertView == null) {
                return new ViewHolder(context, parent, layoutId, position);
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                holder.position = position;
                return holder;
            }
        }

        /**
         * 通过viewId获取控件
         *
         * @param viewId
         * @return
         */
        public <T extends View> T getView(int viewId) {
            // The first lookup of an id searches the row with findViewById and stores the result;
            // later lookups read it from the SparseArray.
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            // The cast to T is unchecked: asking for the wrong view type fails with a
            // ClassCastException where the result is assigned.
            return (T) view;
        }

        public View getConvertView() {
            return convertView;
        }

        public ViewHolder setText(int viewId, String text) {
            TextView textView = getView(viewId);
            textView.setText(text);
            return this;
        }

        public ViewHolder setViewVisible(int viewId, int visible) {
            View view = getView(viewId);
            view.setVisibility(visible);
            return this;
        }

        public ViewHolder setImageResource(int viewId, int iconId) {
            ImageView imageview = getView(viewId);
            imageview.setImageResource(iconId);
            return this;
        }

        public ViewHolder setNetImage(int viewId, String icon) {
            ImageView imageview = getView(viewId);
            Glide.with(context).load(icon).into(imageview);
            return this;
        }

        /**
         * RoundedCorners takes the radius in pixels. The same bj_def drawable is shown while
         * loading, for a null url and on a load error.
         */
        public ViewHolder setNetImage(int viewId, String icon, int radius) {
            ImageView imageview = getView(viewId);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius))
                    .placeholder(R.drawable.bj_def)
                    .fallback(R.drawable.bj_def)
                    .error(R.drawable.bj_def);
            Glide.with(context).load(icon).apply(options).into(imageview);
            return this;
        }
    }
}
