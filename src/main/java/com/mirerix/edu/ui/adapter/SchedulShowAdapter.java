/*
 * Binds a list of UserCourseSignDto rows, each showing a name, an avatar and one of two icons
 * chosen by the row's isSignIn flag. getView writes each row's index into the input text and
 * records every returned view in viewList. isVist and isVistAll change both the data flags and the
 * icons on recorded views, finding a view's row by parsing that index text back. isAllSel reports
 * whether no recorded view shows the empty icon, and isVist returns that result so the caller can
 * keep a select-all control in step.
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
import com.mirerix.edu.dataserver.result.student.UserCourseSignDto;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class SchedulShowAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private List<UserCourseSignDto> datas;
    /**
     * Holds every distinct view getView has returned, in order of first return; a recycled view is
     * kept only once. isVist, isAllSel and isVistAll work only on these views.
     */
    private List<View> viewList = new ArrayList<>();

    public SchedulShowAdapter(Context context, LayoutInflater inflater,List<UserCourseSignDto> datas) {
        this.context = context;
        this.inflater = inflater;
        this.datas = datas;
        this.viewList.clear();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false says rows may differ in being enabled. isEnabled is not overridden, so
        // BaseAdapter's default still reports each row as enabled.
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
            // The inflated root gets no layout parameters from a parent. The holder stored as the
            // tag lets a recycled view skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.schedul_detail_item, null);
            holder = new ViewHolder();
            holder.img = convertView.findViewById(R.id.head_img);
            holder.img1 = convertView.findViewById(R.id.img1);
            holder.img2 = convertView.findViewById(R.id.img2);
            holder.input = convertView.findViewById(R.id.input);
            holder.title = convertView.findViewById(R.id.name);
            holder.title .setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getCount is datas.size(), so for positions the list asks for, the index equals the
        // position: position 4 of 6 rows gives 4. datas must not be empty here, or the remainder
        // divides by zero.
        int _index = position % datas.size();
        UserCourseSignDto data = datas.get(_index);
        SystemTools.filterNull(String.valueOf(data.user.id));
        holder.title.setText(data.user.surname);
        String avatar = SystemTools.filterNull(data.user.avatarUrl);
        Utils.showImagetRans((Activity) context, avatar, 20, holder.img);
        // The index is kept as text so that isVist can parse it back and tell which recorded views
        // show a given row.
        holder.input.setText(String.valueOf(_index));
        // Both icons are set on each bind, so a recycled view drops the icon state of the row it
        // showed before.
        if (data.isSignIn){
            holder.img2.setVisibility(View.VISIBLE);
            holder.img1.setVisibility(View.GONE);
        }else{
            holder.img1.setVisibility(View.VISIBLE);
            holder.img2.setVisibility(View.GONE);
        }
        // A recycled view is already recorded, so the list grows only with newly inflated views.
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
    public boolean isVist(int postiont) {
        // Stays false when no view has been recorded, even though the data flag above has already
        // flipped.
        boolean o = false;
        // The choice is kept in the row's data too, so a rebind shows it again.
        datas.get(postiont).isSignIn = !datas.get(postiont).isSignIn;
        if (viewList != null && !viewList.isEmpty()) {
            for (View v : viewList) {
                ImageView Img1 = v.findViewById(R.id.img1);
                ImageView Img2 = v.findViewById(R.id.img2);
                TextView Input = v.findViewById(R.id.input);
                // Only recorded views currently bound to row postiont have their icons swapped.
                // Views now showing other rows are left alone.
                int _i = Integer.parseInt("" + Input.getText());
                if (postiont == _i) {
                    // 0 is View.VISIBLE, so a shown empty icon becomes the filled one, and a
                    // hidden empty icon is shown again.
                    if (Img1.getVisibility() == 0) {
                        Img1.setVisibility(View.GONE);
                        Img2.setVisibility(View.VISIBLE);
                    } else {
                        Img1.setVisibility(View.VISIBLE);
                        Img2.setVisibility(View.GONE);
                    }
                }
            }
           o = isAllSel();
        }
        return o;
    }

    /**
     * 是否全部选中
     *
     */
    @SuppressLint("WrongConstant")
    public boolean isAllSel() {
        // Starts true, so with no recorded views the answer is true. Only views handed out so far
        // are checked, not the isSignIn flags of rows never bound.
        boolean o = true;
        if (viewList != null && !viewList.isEmpty()) {
            for (View v : viewList) {
                ImageView Img1 = v.findViewById(R.id.img1);
                ImageView Img2 = v.findViewById(R.id.img2);
                // One visible empty icon is enough for false.
                if(Img1.getVisibility() == 0){
                    o = false;
                    break;
                }
            }
        }
        return o;
    }

    /**
     * 全选
     *
     */
    @SuppressLint("WrongConstant")
    public void isVistAll(String isVis) {
        // "1" shows the filled icon on every recorded row. Any other value, null included, shows
        // the empty icon. Every row's data takes the same choice, so a rebind keeps it.
        for (UserCourseSignDto data : datas) {
            data.isSignIn = "1".equals(isVis);
        }
        if (viewList != null && !viewList.isEmpty()) {
            for (View v : viewList) {
                ImageView Img1 = v.findViewById(R.id.img1);
                ImageView Img2 = v.findViewById(R.id.img2);
                if ("1".equals(isVis)){
                    Img1.setVisibility(View.GONE);
                    Img2.setVisibility(View.VISIBLE);
                }else{
                    Img1.setVisibility(View.VISIBLE);
                    Img2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Caches one row's child views in the row view's tag, so rebinding a recycled row skips the
     * lookups.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView input;
        public ImageView img;
        public ImageView img1;//空心图标
        public ImageView img2;//实心图标
    }
}
