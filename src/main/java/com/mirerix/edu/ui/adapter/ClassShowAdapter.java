/*
 * Lists class titles in add_class_item rows and records every row view it builds so that setBask
 * can restyle them later. Each row stores its own index as text in its input view, and setBask
 * parses that text to tell which rows are not selected. The context and the view list are static,
 * so all instances share them. Each constructor replaces the context and empties the list, which
 * means setBask acts on the rows of the instance created last.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassShowAdapter extends BaseAdapter {
	/**
	 * Static so that setBask can read colors without an instance, and each constructor overwrites
	 * it.
	 */
	private static Context				context	= null;
	private List<Map<String, Object>>	datas	= null;
	private LayoutInflater	inflater			= null;
	/**
	 * Holds every view getView has returned for the most recently built instance, each view once.
	 */
	private static List<View> viewList = new ArrayList<>();

	public ClassShowAdapter(Context context, LayoutInflater inflater,
							List<Map<String, Object>> datas) {
		this.context = context;
		// Emptying the shared list drops row views that a previous adapter instance recorded.
		viewList.clear();
		this.inflater = inflater;
		this.datas = datas;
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
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.add_class_item, null);
			holder = new ViewHolder();
			holder.bg = convertView.findViewById(R.id.bg);
			holder.name = convertView.findViewById(R.id.name);
			holder.input = convertView.findViewById(R.id.input);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		position = position % datas.size();

		// 设置原始数据
		Map<String, Object> m = datas.get(position);

		holder.name.setText(m.get("title") + "");
		// The row's index is stored as text for setBask to parse back, so row 2 holds "2".
		holder.input.setText(position + "");

		// The contains check adds each recycled view only once, so the list grows only with the
		// number of inflated rows, not with the number of binds.
		if (!viewList.contains(convertView)) {
			viewList.add(convertView);
		}

		return convertView;

	}

	//设置背景和颜色 传入的是选中项的代表值
	public static void setBask(int position) {
		// Because it walks recorded views rather than data, only rows that getView has built are
		// restyled.
		if (viewList != null && !viewList.isEmpty()) {
			for (View v : viewList) {
				LinearLayout bg = v.findViewById(R.id.bg);
				TextView name = v.findViewById(R.id.name);
				TextView input = v.findViewById(R.id.input);
				// Parsing the stored text gives the index the view is currently bound to, which
				// can differ from the index it was first built for after recycling.
				int inputNum = Integer.parseInt("" + input.getText());
				//未选中的项设置样式
				if (inputNum != position) {
					bg.setBackgroundResource(R.drawable.btn_corner_mics);
					name.setTextColor(context.getResources().getColor(R.color.textunpublicity));
				}
			}
		}

	}

	public static class ViewHolder {
		public LinearLayout		bg;
		public TextView			name;
		public TextView			input;
	}

}
