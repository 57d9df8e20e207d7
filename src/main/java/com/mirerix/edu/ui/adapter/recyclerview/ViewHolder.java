/*
 * RecyclerView holder that wraps one item view and caches its child views by id, so binding code
 * fetches each child through getView and then sets text, visibility, local images or Glide-loaded
 * network images. Most setters return the holder so calls can be chained, and the stored Context
 * is what the Glide requests are tied to.
 */
package com.mirerix.edu.ui.adapter.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mirerix.edu.R;

public class ViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Child views keyed by view id, filled lazily by getView.
     */
    private SparseArray<View> mViews;
    private View mConvertView;
    private Context context;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        mConvertView = itemView;
        mViews = new SparseArray();
    }
    public static ViewHolder createViewHolder(Context context, View itemView){

        return  new ViewHolder(context,itemView);
    }
    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId){
        // Inflates against parent to get its layout params without attaching, since RecyclerView
        // attaches the item view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);

        return new ViewHolder(context,itemView);
    }

     /* 通过控件的Id获取对应的控件，如果没有则加入views */

    public <T extends View> T getView(int viewId){
        // A cache miss falls back to findViewById and stores the result; when the id is absent the
        // stored null leads to a fresh lookup on the next call.
        View view = mViews.get(viewId);
        if(view == null){
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }

        // Unchecked cast: the caller's target type must match the real view class.
        return (T)view;

    }

    public View getConvertView(){

        return mConvertView;
    }

    public ViewHolder setText(int viewId, String text){
        TextView textView = this.getView(viewId);
        textView.setText(text);

        return this;
    }

    public ViewHolder setViewVisible(int viewId, int visibility){
        View view = getView(viewId);
        view.setVisibility(visibility);

        return this;
    }
    public ViewHolder setImageResource(int viewId, int res){
        ImageView view = getView(viewId);
        view.setImageResource(res);

        return this;
    }
    public ViewHolder setNetImage(int viewId, String url){
        ImageView view = getView(viewId);
        Glide.with(context).load(url).into(view);
        return this;
    }

    public ViewHolder setNetImage(int viewId, String url, int radius){
        ImageView view = getView(viewId);
        // Corners are rounded by the given radius in pixels, and the same default drawable covers
        // loading, a null url and a failed load.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius))
                .placeholder(R.drawable.bj_def)//成功之前显示的图片
                .fallback(R.drawable.bj_def)//url为空的时候,显示的图片
                .error(R.drawable.bj_def);//图片加载失败后，显示的图片
        Glide.with(context).load(url).apply(options).into(view);
        return this;
    }

    public void setBackgroundResource(int viewId, int resId) {
        View view = getView(viewId);
        if (view == null) return;

        view.setBackgroundResource(resId);
    }

}
