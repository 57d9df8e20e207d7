/*
 * Shows one entry of a dubbing ranking in a row inflated from an XML layout: rank, avatar, name,
 * date and like count. setData loads the avatar with Glide using rounded corners and a default
 * drawable. It shows a medal image for the first three positions and a plain number from the
 * fourth onward. The like icon switches to its selected form when the count is above zero.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.dataserver.result.dubbing.DubbingInfo;
import com.mirerix.edu.tools.SystemTools;

public class DunbbingRankCell extends LinearLayout {
    private Context context;
    private ImageView top_img;
    private TextView top_num;
    private ImageView toux_img;
    private TextView name;
    private TextView time;
    private ImageView fower_img;
    private TextView fower_num;

    public DunbbingRankCell(Context context) {
        super(context);
        this.context = context;
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // The layout is inflated with no parent, so its root layout attributes are ignored. The
        // params passed to addView decide its size instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dubook_rank_item, null);
        addView(view, LayoutHelper.createLinear(-1, -2));
        top_img = view.findViewById(R.id.top_img);
        top_num = view.findViewById(R.id.top_num);
        toux_img = view.findViewById(R.id.toux_img);
        name = view.findViewById(R.id.name);
        time = view.findViewById(R.id.time);
        fower_img = view.findViewById(R.id.fower_img);
        fower_num = view.findViewById(R.id.fower_num);
    }

    /**
     * Position is zero-based. item.user is read without a check, so it must be non-null whenever
     * item is.
     */
    public void setData(DubbingInfo item, int position) {
        if (item==null){
            return;
        }
        // RoundedCorners takes its radius in pixels. The same default drawable shows while
        // loading, when the URL is null (fallback) and when loading fails (error).
        RequestOptions opt = RequestOptions
                .bitmapTransform(new RoundedCorners(10))
                .placeholder(R.drawable.bj_def)
                .fallback(R.drawable.bj_def)
                .error(R.drawable.bj_def);
        Glide.with(context)
                .load(item.user.avatarUrl)
                .apply(opt)
                .into(toux_img);
        name.setText(item.user.surname);
        time.setText(SystemTools.dateEdit(item.createTime));
        fower_num.setText(String.valueOf(item.likeCount));
        // Position 3 and above hides the medal and shows position plus one, so position 3 shows
        // "4". Positions 0 to 2 show the first, second or third medal.
        if (position>=3) {
            top_img.setVisibility(GONE);
            top_num.setVisibility(VISIBLE);
            top_num.setText(String.valueOf(position + 1));
        }else {
            top_img.setVisibility(VISIBLE);
            top_num.setVisibility(GONE);
            if (position == 0) {
                top_img.setImageResource(R.mipmap.ic_rannk_one);
            } else if (position == 1) {
                top_img.setImageResource(R.mipmap.ic_rank_two);
            } else if (position == 2) {
                top_img.setImageResource(R.mipmap.ic_rank_three);
            }
        }
        // A count of zero or less shows the default icon, and anything above zero shows the
        // selected one.
        if (item.likeCount>0) {
            fower_img.setImageResource(R.mipmap.ic_like_select);
        }else {
            fower_img.setImageResource(R.mipmap.ic_like_default);
        }

    }
}
