/*
 * Shows a paged list of frequently asked questions, 30 per request, and opens a detail screen for
 * a tapped one. getData fetches one page on a worker thread, using page as the SkipCount, and
 * stores that page's items in list before signalling the handler. The handler's message 1 calls
 * initView, which appends one row per item and first clears the container when page is 0. When a
 * full page has come back, reaching the bottom of the scroll view requests the next one by adding
 * 30 to page. Pull-to-refresh resets page to 0.
 */
package com.mirerix.edu.ui.activities.user;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.ActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 常见问题
 */
public class ComProblemActivity extends BaseArcBarActivity {

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.pro_linear)
	private LinearLayout pro_linear;// 显示数据的视图

	@ViewInject(R.id._load_more_liear)
	private LinearLayout liear;// 加载更多时显示的布局

	@ViewInject(R.id.sView)
	private ScrollView sView;

	// 刷新的控件
	@ViewInject(R.id.swipeLayout)
	private SwipeRefreshLayout swipeLayout;

	private AlertDialog dlg = null;

	/**
	 * Guards onRefresh against starting a second load while one is being started.
	 */
	private boolean isRefresh = false;

	/**
	 * Number of items the server skips; it moves in steps of 30, matching MaxResultCount.
	 */
	private int page = 0;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * initView runs at once, possibly before any response arrives, so with an empty list at page 0
	 * it adds the no-data placeholder. The handler's later initView, still at page 0, clears that
	 * placeholder and draws the items.
	 */
	protected void init() {
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
		initView();
	}

	protected View onCreateView() {
		actionBarView.setTitleViewText("常见问题");
		actionBarView.setRightTitle("");
		actionBarView.getRightView().setTypeface(Typeface.DEFAULT);
		actionBarView.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {

			@Override
			public void onTitleClick() {

			}

			@Override
			public void onRightClick() {

			}

			@Override
			public void onBackClick() {
				finish();

			}
		});
		return LayoutInflater.from(ComProblemActivity.this).inflate(R.layout.com_problem, null);
	}

	public void getData() {
		// With page 30 the query is ?SkipCount=30&MaxResultCount=30, which is the second page.
		String params = "?SkipCount=" + page + "&MaxResultCount=30";

		Map<String, Object> map = clazz.getResultGet("https://api.learning.example/api/services/app/FAQ/GetAll" + params,
				accessToken, this);
		if (map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
		} else {

			String isSuccess = String.valueOf(map.get("success"));
			if ("true".equals(isSuccess)) {

				try {
					// The local map is reused for the result object, and its items array becomes
					// the list that initView reads.
					map = (Map<String, Object>) map.get("result");
					list = (List<Map<String, Object>>) map.get("items");

					handler.sendEmptyMessage(1);

				} catch (Exception e) {

				}
			} else {
				Map<String, Object> errorMap = (Map<String, Object>) map.get("error");
				Message msg = new Message();
				msg.obj = SystemTools.filterNull(String.valueOf(errorMap.get("message")));
				msg.what = -1;
				handler.sendMessage(msg);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (dlg != null) {
					dlg.dismiss();
				}
				if (liear != null) {
					if (liear.getVisibility() == View.VISIBLE) {
						liear.setVisibility(View.GONE);
					}
				}
				initView();
				break;
			// Sent before a load-more request, so the loading row just made visible at the bottom
			// is scrolled into view.
			case 130:
				if (sView != null) {
					sView.fullScroll(ScrollView.FOCUS_DOWN);
				}
				break;

			case -1:
				if (liear != null) {
					if (liear.getVisibility() == View.VISIBLE) {
						liear.setVisibility(View.GONE);
						// A failed load-more is recognised by the loading row still being visible.
						// Rolling page back by 30, for example from 30 to 0, lets the next bottom
						// swipe ask for the same page again.
						if (page >= 30) page -= 30;
					}
				}
				SystemTools.Toast(ComProblemActivity.this, msg.obj + "");
				break;
			default:
				break;
			}
		};
	};

	public void initView() {
		if (pro_linear != null && page == 0) {
			pro_linear.removeAllViews();
			sView.fullScroll(ScrollView.FOCUS_UP);
		}
		// The refresh listener is set again on every rebuild. It restarts from page 0 and clears
		// the refreshing indicator at once, without waiting for the response.
		swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				if (!isRefresh) {
					isRefresh = true;
					page = 0;
					new Thread(new Runnable() {
						public void run() {
							getData();
						}
					}).start();
					swipeLayout.setRefreshing(false);
					isRefresh = false;
				}

			}
		});
		if (list != null && !list.isEmpty()) {
			for (Map<String, Object> map : list) {
				View item = getLayoutInflater().inflate(R.layout.com_problem_item, null);
				final String title = SystemTools.filterNull(map.get("title") + "");// 标题
				final String content = SystemTools.filterNull(map.get("content") + "");// 内容

				TextView titleText = (TextView) item.findViewById(R.id.title_text);

				titleText.setText(title);
				// title and content are captured for each row and passed to ComProblemInfoActivity
				// in a Bundle, under the keys that activity reads.
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("title", title);
						bundle.putString("content", content);
						interceptor.startActivityNotFinishCurrent(ComProblemActivity.this, ComProblemInfoActivity.class,
								bundle);
					}
				});
				pro_linear.addView(item);// 动态添加视图
			}
			// 如果大于数据条数则执行加载更多
			if (list.size() > 29) {
				sView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// 获取当前视图滚动条垂直位置
							int scrollY = sView.getScrollY();
							// 获取当前视图高度
							int height = sView.getHeight();
							// 获取指定视图高度
							int showHeight = pro_linear.getHeight();
							// 滚动到底部时加载更多数据
							if (scrollY == (showHeight - height)) {
								if (liear != null) {
									// The row is hidden again only by the handler, so checking its
									// visibility stops repeated touches from starting a second
									// request while one is pending.
									if (liear.getVisibility() == View.GONE) {
										liear.setVisibility(View.VISIBLE);
										// 清空之前数据
										if (list != null) {
											// The previous page is dropped here. getData then
											// replaces list with the next page, and initView
											// appends it because page is now non-zero.
											list.clear();
										}
										Message msg = new Message();
										msg.what = 130;
										handler.sendMessage(msg);
										page = page + 30;// 设置下稍数据条数
										new Thread(new Runnable() {
											public void run() {
												getData();
											}
										}).start();
									}
								}
							}
						}
						// Returning false lets the ScrollView still handle the touch and scroll
						// normally.
						return false;
					}
				});
			}
		} else {
			// An empty first page shows the no-data placeholder. An empty later page only shows a
			// toast and keeps the rows already shown.
			if (page == 0) {
				// 动态额取出一个layout
				LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = li.inflate(R.layout.no_data_items, null);
				TextView warnText = (TextView) view.findViewById(R.id.warn_text);
				warnText.setText("查无信息");
				pro_linear.addView(view);
			} else {
				SystemTools.Toast(ComProblemActivity.this, "没有更多内容了");
			}
		}
	};

	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.back_pre:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public int getLayoutId() {
		return 0;
	}
}
