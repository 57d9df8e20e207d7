/*
 * Binds a list of maps to cate_type_item rows, showing each map's "title" and choosing an icon by
 * the row's index. Each row's child views are found once, when the row is inflated, and kept in a
 * ViewHolder stored as the view's tag. Recycled rows reuse that holder instead of searching the
 * layout again.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerix.edu.R;

import java.util.List;
import java.util.Map;

public class CateTypeShowAdapter extends BaseAdapter {
	private Context				context	= null;
	private List<Map<String, Object>>	datas	= null;
	private LayoutInflater			inflater	= null;

	public CateTypeShowAdapter(Context context, LayoutInflater inflater,
			List<Map<String, Object>> datas) {
		this.context = context;
		this.inflater = inflater;
		this.datas = datas;
	}

	/**
	 * Returning false makes the list ask isEnabled for each position, and BaseAdapter's default
	 * still answers true for every row.
	 */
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
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.cate_type_item, null);
			holder = new ViewHolder();
			holder.img = convertView.findViewById(R.id.img_view);
			holder.title = convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Because getCount equals datas.size(), a valid position is already below the size, so the
		// modulo leaves it unchanged; for example, 3 % 6 gives 3.
		position = position % datas.size();

		// 设置原始数据
		Map<String, Object> m = datas.get(position);

		// Concatenating with "" turns a missing title into the text "null" instead of throwing.
		holder.title.setText(m.get("title") + "");
		// Icons are fixed for indexes 0 to 5, and any other index sets no image, so a recycled row
		// keeps the icon it showed before.
		if (position == 0) {
			holder.img.setImageResource(R.mipmap.ic_find_jxjc);
		}
		if (position == 1) {
			holder.img.setImageResource(R.mipmap.ic_find_sppy);
		}
		if (position == 2) {
			holder.img.setImageResource(R.mipmap.ic_find_hbpy);
		}
		if (position == 3) {
			holder.img.setImageResource(R.mipmap.ic_find_dcxx);
		}
		if (position == 4) {
			holder.img.setImageResource(R.mipmap.ic_find_gljc);
		}
		if (position == 5) {
			holder.img.setImageResource(R.mipmap.ic_find_smtx);
		}


		return convertView;

	}

	public static class ViewHolder {
		public ImageView img;
		public TextView title;
	}

}
