/*
 * Fills task_item rows for class homework from maps. Each row shows the title, the class name, the
 * dubbing type, the completion state, the creation time and a rounded cover image taken from the
 * nested "lesson" map. Child views are cached in a ViewHolder stored as the row's tag, and
 * recycled rows reuse it. The context is cast to Activity for image loading, so it must be one.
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

import java.util.List;
import java.util.Map;

public class ClassTaskShowAdapter extends BaseAdapter {
	private Context					context	= null;
	private List<Map<String, Object>>	datas	= null;
	private LayoutInflater			inflater	= null;

	public ClassTaskShowAdapter(Context context, LayoutInflater inflater,
			List<Map<String, Object>> datas) {
		this.context = context;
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

			convertView = inflater.inflate(R.layout.task_item, null);
			holder = new ViewHolder();
			holder.img = convertView.findViewById(R.id.img_view);
			holder.class_name = convertView.findViewById(R.id.class_name);
			holder.title = convertView.findViewById(R.id.title);
			holder.time = convertView.findViewById(R.id.time);
			holder.type = convertView.findViewById(R.id.type);
			holder.state = convertView.findViewById(R.id.state);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		position = position % datas.size();

		// 设置原始数据
		Map<String, Object> m = datas.get(position);
        String homeworkType = SystemTools.filterNull(m.get("homeworkType") + "");  //配音类型
        String isMyComplete = SystemTools.filterNull(m.get("isMyComplete") + "");  //是否完成
        String creationTime = SystemTools.dateEdit(m.get("creationTime") + "");

        // This is an unchecked cast, and the "lesson" entry must be a map, because a missing entry
        // makes the next line throw NullPointerException.
        Map<String, Object> classTaskMap = (Map<String, Object>) m.get("lesson");
        String photoCoverLandscapeUrl = SystemTools.filterNull(classTaskMap.get("photoCoverLandscapeUrl") + "");
        // An empty cover URL loads nothing, so the row's image is cleared instead.
        if (photoCoverLandscapeUrl != null && !"".equals(photoCoverLandscapeUrl)) {
			// SystemTools.dp(20.0F) is passed to Utils.showImageRans along with the URL and the
			// target view.
			Utils.showImageRans((Activity) context, photoCoverLandscapeUrl, SystemTools.dp(20.0F), holder.img);
		} else {
			holder.img.setImageDrawable(null);
		}

		holder.title.setText(m.get("title") + "");
		// Only the string "1" selects the video dubbing label, and any other value, including a
		// missing one, shows the picture-book dubbing label.
		if ("1".equals(homeworkType)) {
			holder.type.setText("视频配音");
		} else {
			holder.type.setText("绘本配音");
		}

		// Only the exact string "true" counts as complete. Both branches set the text and the
		// background, so a recycled row never keeps the previous task's state.
		if ("true".equals(isMyComplete)) {
			holder.state.setText("已完成");
			holder.state.setBackgroundResource(R.drawable.recent_state_view6);
		} else {
			holder.state.setText("未完成");
			holder.state.setBackgroundResource(R.drawable.btn_65d4c4_8_left_bottom);
		}


		// Keeps the first 16 characters of SystemTools.dateEdit's result, and throws
		// StringIndexOutOfBoundsException if that result is shorter.
		String time = creationTime.substring(0, 16);
		holder.time.setText(String.format("%s", time));
		// A missing className is shown as "班级：null", because %s formats null as "null".
		holder.class_name.setText(String.format("班级：%s", m.get("className")));


		return convertView;

	}

	public static class ViewHolder {
		public LinearLayout		sc_btn;
		public ImageView			img;
		public TextView			title;
		public TextView			type;
		public TextView			state;
		public TextView			time;
		public TextView			class_name;

	}

}
