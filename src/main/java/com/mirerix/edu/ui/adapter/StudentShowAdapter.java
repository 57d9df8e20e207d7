/*
 * Lists students from maps. Name and avatar come from the nested "userFk" map; score and course
 * times come from the outer map. Rows are recorded in a static viewList shared by all instances,
 * and setBask, setVst and end change icons and the select button on those views without rebinding.
 * getView tags each row with cid followed by its index, and first drops recorded views whose
 * Activity is finishing. start works on SystemConsts.viewList instead, toggling the select button
 * there.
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
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StudentShowAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private List<Map<String, Object>> datas;
    /**
     * Static, so views from every instance stay here until getView finds their Activity finishing.
     */
    private static List<View> viewList = new ArrayList<>();
    /**
     * Prefix for the index text. With cid "7", row 3 is tagged "73", so setBask must be given 73
     * to pick that row. A cid with non-digits makes the parse in setBask throw
     * NumberFormatException.
     */
    private String cid = "";

    public StudentShowAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas, String cid) {
        this.context = context;
        this.inflater = inflater;
        this.datas = datas;
        this.cid = cid;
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
            convertView = inflater.inflate(R.layout.student_mag_item, null);
            holder = new ViewHolder();
            holder.img = convertView.findViewById(R.id.img_view);
            holder.sel_btn = convertView.findViewById(R.id.sel_btn);
            holder.img1 = convertView.findViewById(R.id.img1);
            holder.img2 = convertView.findViewById(R.id.img2);
            holder.input = convertView.findViewById(R.id.input);

            holder.jf = convertView.findViewById(R.id.jf);
            holder.title = convertView.findViewById(R.id.title);
            holder.time = convertView.findViewById(R.id.time);
            holder.stime = convertView.findViewById(R.id.stime);
            holder.viewSplite = convertView.findViewById(R.id.view_splite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int _index = position % datas.size();
        Map<String, Object> dt = datas.get(_index);

        //初始化数据
        Map<String, Object> userDto = (Map<String, Object>) dt.get("userFk");
        // When userFk is missing or empty, none of the row's texts or its image are set here.
        if (userDto != null && !userDto.isEmpty()) {
            // dt.size() counts the entries of this row's map, not rows: the divider hides only
            // when that map holds one entry.
            if (dt.size() == 1) {
                holder.viewSplite.setVisibility(View.GONE);
            } else {
                holder.viewSplite.setVisibility(View.VISIBLE);
            }
            String avatar = userDto.get("avatarUrl") + "";//头像
            Utils.showImageRans((Activity) context, avatar, 22, holder.img);
            // Formatting with %s writes "null" for a missing value.
            holder.title.setText(String.format("%s", userDto.get("surname")));
            holder.jf.setText(String.format("%s", dt.get("totalScore")));
            holder.time.setText(String.format("%s", dt.get("totalCourseTime")));
            holder.stime.setText(String.format("%s", dt.get("consumeCourseTime")));
        }
        // Without a cid the index alone is the text, as in the other adapters.
        if (cid == null || "".equals(cid)) {
            holder.input.setText(String.valueOf(_index));
        } else {
            holder.input.setText(cid + String.valueOf(_index));
        }

        // Pruning before adding keeps views of a finishing Activity out of reach of the static
        // setters. Removing through the iterator avoids a ConcurrentModificationException.
        for (Iterator<View> it = viewList.iterator(); it.hasNext(); ) {
            Context c = it.next().getContext();
            if (c instanceof Activity && ((Activity) c).isFinishing()) {
                it.remove();
            }
        }
        if (!viewList.contains(convertView)) {
            viewList.add(convertView);
        }
        return convertView;
    }

    /**
     * Walks SystemConsts.viewList, not this adapter's list. A visible select button is hidden and
     * its row reset to the empty icon; a gone or invisible button is shown. Two calls in a row
     * bring the buttons back to where they were, with the icons left reset.
     */
    public void start() {
        if (SystemConsts.viewList != null && !SystemConsts.viewList.isEmpty()) {
            for (View v : SystemConsts.viewList) {
                LinearLayout SelBtn = (LinearLayout) v.findViewById(R.id.sel_btn);
                ImageView Img1 = v.findViewById(R.id.img1);
                ImageView Img2 = v.findViewById(R.id.img2);
                if (SelBtn.getVisibility() == View.VISIBLE) {
                    SelBtn.setVisibility(View.GONE);
                    Img1.setVisibility(View.VISIBLE);
                    Img2.setVisibility(View.GONE);
                } else {
                    SelBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 选择
     *
     * @param postiont
     */
    public static void setBask(int postiont) {
        // Gives a single choice among recorded rows: those whose index text equals postiont show
        // the filled icon, and every other recorded row goes back to the empty one.
        if (viewList != null && !viewList.isEmpty()) {
            for (View v : viewList) {
                ImageView Img1 = v.findViewById(R.id.img1);
                ImageView Img2 = v.findViewById(R.id.img2);
                TextView Input = v.findViewById(R.id.input);
                int _i = Integer.parseInt("" + Input.getText());
                if (postiont == _i) {
                    Img1.setVisibility(View.GONE);
                    Img2.setVisibility(View.VISIBLE);
                } else {
                    Img1.setVisibility(View.VISIBLE);
                    Img2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 选择
     *
     * @param postiont
     */
    public static void setVst(int postiont) {
        if (viewList != null && !viewList.isEmpty()) {
            for (View v : viewList) {
                LinearLayout SelBtn = v.findViewById(R.id.sel_btn);
                // 0 shows the select button on each recorded row. Any other value removes it with
                // GONE.
                if (postiont == 0) {
                    SelBtn.setVisibility(View.VISIBLE);
                } else {
                    SelBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike GONE in setVst. start treats such a
     * button as not visible and shows it again.
     */
    public void end() {
        if (viewList != null && !viewList.isEmpty()) {
            for (View v : viewList) {
                LinearLayout SelBtn = v.findViewById(R.id.sel_btn);
                SelBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static class ViewHolder {
        public TextView title, jf, time, stime;
        public TextView input;
        public ImageView img;
        public LinearLayout sel_btn;
        public ImageView img1;//空心图标
        public ImageView img2;//实心图标
        public View viewSplite;
    }
}
