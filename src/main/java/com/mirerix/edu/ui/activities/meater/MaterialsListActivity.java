/*
 * Shows a tabbed list of textbook categories fetched from the server, one page per category.
 * onCreate reads the optional state and position extras, shows a loading dialog and runs cateGory
 * on a background thread. cateGory posts either an error message (-1) or code 10 to the handler,
 * which on the UI thread dismisses the dialog and, for 10, builds the pager through initViews.
 * MyPagerAdapter builds each page's fragment from that category's children. When a screen started
 * with request code 10 returns result code 10, the picked item's extras are passed back to this
 * activity's caller.
 */
package com.mirerix.edu.ui.activities.meater;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.CategoryTabStrip;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.fargment.MateriaFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
  * 教材列表
 **/
public class MaterialsListActivity extends BaseActivity {
	/**
	 * 接收取值
	 */
	private String state = "";
	@ViewInject(R.id.title)
	private TextView title;
	/**
	 * Index of the tab to open first, as a decimal string; null or empty leaves the first tab
	 * selected.
	 */
	private String position = "";
	private CategoryTabStrip tabs;
	private ViewPager pager;
	private AlertDialog dlg;
	private MyPagerAdapter adapter;
	/**
	 * Category maps from the server's result, each read for "title" and "children".
	 */
	private List<Map<String,Object>> typeList = new ArrayList<>();
	private List<View> view1List = new ArrayList<>();
	private List<View> view2List = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("教材列表");

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			state = bundle.getString("state");
			position = bundle.getString("position");
		}

		dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
		// The POST runs off the UI thread; views are touched only after the handler receives the
		// outcome.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cateGory();
			}
		}).start();
	}
	/**
	 * 获取 课程回调
	 */
	public void cateGory(){
		Map<String,Object> map = clazz.getResultPost("https://api.eduapp.example/api/services/app/App/CategoryList","",accessToken,this);
		// A null map is treated as a network failure and reported as code -1.
		if(map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
			return;
		}
		String success = String.valueOf(map.get("success"));
		// success is compared as text, so both a Boolean true and the string "true" pass.
		if("true".equals(success)){
			try {
				typeList=(List<Map<String, Object>>) map.get("result");
				handler.sendEmptyMessage(10);
			}catch (Exception c){
			}
		} else {
			Map<String,Object> error = (Map<String,Object>) map.get("error");
			Message msg = new Message();
			msg.what = -1;
			msg.obj = SystemTools.filterNull("" + error.get("message"));
			handler.sendMessage(msg);
		}
	}
	/**
	 * Created with the activity, so messages are handled on the UI thread. For -1 the text "error"
	 * opens the token dialog instead of a toast; for 10 the tabs are built.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					if (dlg != null)
						dlg.dismiss();
					String messages = SystemTools.filterNull("" + msg.obj);
					if ("error".equals(messages))
						SystemDialog.showTokenDialog(MaterialsListActivity.this);
					else
						SystemTools.Toast(MaterialsListActivity.this, "" + msg.obj);
					break;
				case 1:
					if (dlg != null)
						dlg.dismiss();
					break;
				case 10:
					if (dlg != null)
						dlg.dismiss();
					initViews();
					break;
			}
		}
	};
	private void initViews() {
		// An empty or missing list leaves the pager without an adapter.
		if (typeList != null && !typeList.isEmpty()) {
			tabs = (CategoryTabStrip)findViewById(R.id.category_strip);
			pager = (ViewPager) findViewById(R.id.pager);
			adapter = new MyPagerAdapter(getSupportFragmentManager(),typeList);
			pager.setAdapter(adapter);
			tabs.setViewPager(pager);
			// position must parse as an int; for example "2" opens the third tab.
			if(position != null && !"".equals(position))
				pager.setCurrentItem(Integer.parseInt(position));
		}
	}
	public void clickBtn(View arg) {
		switch (arg.getId()) {
			case R.id.back_pre:
				finish();
				break;
		}
	}

	/**
	 * adapter
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private List<Map<String,Object>> catalogs = new ArrayList<>();

		public MyPagerAdapter(FragmentManager fm, List<Map<String,Object>> data) {
			super(fm);
			this.catalogs = data;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "" + catalogs.get(position).get("title");
		}

		@Override
		public int getCount() {
			return catalogs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The category's children list is wrapped under the key "list", and the fragment also
			// gets the access token and the state passed into this activity.
			List<Map<String,Object>> list=(List<Map<String, Object>>) catalogs.get(position).get("children");
			Map<String,Object> maps = new HashMap<>();
			maps.put("list", list);
			return MateriaFragment.newInstance(maps,accessToken,state);
		}
	}

	/**
	 * 返回 参数结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		switch (requestCode) {
			// Without extras, an empty intent is still returned with code 10 before this screen
			// closes.
			case 10:
				if (resultCode == 10) {
					Intent intent = new Intent();
					Bundle bundle = arg2.getExtras();
					if(bundle != null)	{
						intent.putExtra("id", bundle.getString("id"));
						intent.putExtra("title", bundle.getString("title"));
						intent.putExtra("isVideo", bundle.getString("isVideo"));
					}
					setResult(10, intent);
					finish();
				}
				break;
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.materials_list;
	}
}
