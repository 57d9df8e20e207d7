/*
 * Shows a book's units as a two-column grid that pages in 20 at a time, and lets the user add,
 * open or delete units. Network calls run on background threads (`units` to load a page, `delUnit`
 * to delete). Their outcomes go back to the UI thread through `handler` as numbered messages,
 * where `initView` rebuilds or extends the grid. The `code` flag switches between browse mode and
 * manage mode. In browse mode a tap opens a unit. In manage mode a tap selects `unitId` for
 * deletion.
 */
package com.mirerix.edu.ui.activities.made;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.UnitManageShowAdapter;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnitListActivity extends BaseArcBarActivity {
	private ScrollView sView;
	private LinearLayout unit_linear;
	private LinearLayout liear;
	private CardView add_btn,del_btn;
	/**
	 * Progress dialog shown while a delete runs. Message codes 1 and -1 dismiss it, so the reload
	 * that follows a successful delete also closes it.
	 */
	private AlertDialog dlg=null;
	private boolean isRefresh = false;
	/**
	 * Count of items to skip on the server, so it grows by 20 per page: 0, 20, 40. Zero means the
	 * next result replaces the grid instead of being appended.
	 */
	private int page = 0;
	private String BookId = "";
	private String BookName = "";
	/**
	 * Mode flag: 0 is browse, 1 is manage (delete). It is flipped by the action bar's right button
	 * and by `other_btn`.
	 */
	private int code=0;
	private SwipeRefreshLayout swipeLayout;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String Sorting = "";
	private String Keyword = "";
	private UnitManageShowAdapter _adapter = null;
	/**
	 * Runs on the UI thread. The background fetch and delete methods report only through these
	 * codes, so all view changes happen here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				if (dlg != null)
					dlg.dismiss();
				if (liear != null && liear.getVisibility() == View.VISIBLE)
					liear.setVisibility(View.GONE);
				// The text "error" is a marker that opens the token dialog; any other text is
				// shown as a toast.
				String err = SystemTools.filterNull(msg.obj + "");
				if ("error".equals(err)) {
					SystemDialog.showTokenDialog(UnitListActivity.this);
				} else {
					SystemTools.Toast(UnitListActivity.this, msg.obj + "");
				}
				break;
			case 1:
				if (dlg != null)
					dlg.dismiss();
				if (liear != null && liear.getVisibility() == View.VISIBLE)
					liear.setVisibility(View.GONE);
				initView();
				break;
			case 130:
				if (sView != null)
					sView.fullScroll(ScrollView.FOCUS_DOWN);
				break;
			// `showConfirmDialog` is given this handler. When code 120 arrives, the delete runs
			// off the UI thread behind a progress dialog.
			case 120:
				dlg = SystemDialog.initDownloadProcessBar(
						UnitListActivity.this, "正在删除...");
				new Thread(new Runnable() {
					public void run() {
						// 提交删除信息
						delUnit();
					}
				}).start();
				break;
			// After a delete, reloading from the first page rebuilds the whole grid without the
			// removed unit.
			case 100:
				SystemTools.Toast(UnitListActivity.this, "删除成功");
				page = 0;
				new Thread(new Runnable() {
					public void run() {
						units();
					}
				}).start();
				break;
			}
		}
	};
	private String unitId="";

	public int getLayoutId() {
		return 0;
	}

	/**
	 * Reads the book's id and title from the launch extras before the first fetch, because `units`
	 * puts `BookId` into its query.
	 */
	protected void init() {
		super.init();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			BookId = bundle.getString("id");
			BookName = bundle.getString("title");
		}
		new Thread(new Runnable() {
			public void run() {
				units();
			}
		}).start();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View onCreateView() {
		actionBarView.setTitleViewText("单元管理");
		actionBarView.setRightTitle("管理");
		actionBarView.getRightView().setTypeface(Typeface.DEFAULT);
		actionBarView
				.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {
					public void onTitleClick() {

					}

					public void onRightClick() {
						// The adapter receives the mode value from before the toggle, so entering
						// manage mode passes 0 and leaving it passes 1.
						if(code==0) {
							UnitManageShowAdapter.setVst(code);
							del_btn.setVisibility(View.VISIBLE);
							add_btn.setVisibility(View.GONE);
							actionBarView.setRightTitle("取消");
							code=1;
						} else {
							UnitManageShowAdapter.setVst(code);
							del_btn.setVisibility(View.GONE);
							add_btn.setVisibility(View.VISIBLE);	
							actionBarView.setRightTitle("管理");
							code=0;
						}
					}

					public void onBackClick() {
						finish();
					}
				});
		View mainView = LayoutInflater.from(this).inflate(R.layout.unit_list,
				null);
		swipeLayout = (SwipeRefreshLayout) mainView
				.findViewById(R.id.swipeLayout);
		unit_linear = (LinearLayout) mainView.findViewById(R.id.unit_linear);
		sView = (ScrollView) mainView.findViewById(R.id.sView);
		liear = (LinearLayout) mainView.findViewById(R.id._load_more_liear);
		add_btn = (CardView) mainView.findViewById(R.id.add_btn);
		del_btn = (CardView) mainView.findViewById(R.id.del_btn);
		return mainView;
	}

	/**
	 * Blocking call, so it must run off the UI thread. Query example: page 20 asks for
	 * SkipCount=20 with MaxResultCount=20, which is items 21–40.
	 */
	public void units() {
		String p = "";
		p = "?Keyword=" + Keyword + "&BookId=" + BookId + "&Sorting="
				+ Sorting + "&SkipCount=" + page + "&MaxResultCount=20";
		Map<String, Object> result = clazz.getResultGet(
				"https://api.school-app.example/api/services/app/Lesson/GetAll" + p, accessToken, UnitListActivity.this);
		// A null result is reported as a network failure through code -1.
		if (result == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
			return;
		}
		String success = String.valueOf(result.get("success"));
		if ("true".equals(success)) {
			try {
				Map<String, Object> _data = (Map<String, Object>) result
						.get("result");
				// The new page replaces `list`, and `initView` then decides whether to clear or
				// append based on `page`.
				list = (List<Map<String, Object>>) _data.get("items");
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
			}
		} else {
			// On failure the server's error message is forwarded. If the message is "error", the
			// handler treats it as a token problem.
			Map<String, Object> error = (Map<String, Object>) result
					.get("error");
			Message msg = new Message();
			String err = SystemTools.filterNull(error.get("message") + "");
			msg.obj = err;
			msg.what = -1;
			handler.sendMessage(msg);
		}
	}

	public void initView() {
		// Only a first-page load clears earlier grids. Later pages add another grid below the
		// existing ones.
		if (unit_linear != null && page == 0) {
			unit_linear.removeAllViews();
			sView.fullScroll(ScrollView.FOCUS_UP);
		}

		swipeLayout.setColorSchemeColors(0xff0000ff, 0xff00ff00, 0xffffff00,
				0xffff0000);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				// While the load-more indicator is visible a page fetch is in progress, so a
				// pull-to-refresh is ignored.
				if (liear != null && liear.getVisibility() == View.VISIBLE) {
					swipeLayout.setRefreshing(false);
					return;
				}
				if (!isRefresh) {
					isRefresh = true;
					page = 0;
					new Thread(new Runnable() {
						public void run() {
							units();
						}
					}).start();
					swipeLayout.setRefreshing(false);
					isRefresh = false;
				}
			}
		});

		// Any earlier bottom-of-list listener is removed. It is attached again below only if this
		// page was full.
		sView.setOnTouchListener(null);
		// An empty first page shows a "no data" view. An empty later page only toasts that there
		// is nothing more, keeping the earlier grids.
		if (list == null || list.isEmpty()) {
			if (page == 0) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.no_data_items, null);
				TextView txt = (TextView) view.findViewById(R.id.warn_text);
				txt.setText("查无信息");
				unit_linear.addView(view);
				return;
			} else {
				SystemTools.Toast(UnitListActivity.this, "没有更多内容了");
				return;
			}
		}
		LayoutInflater _inflater = getLayoutInflater();
		MyGridView gridView = new MyGridView(this);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_adapter = new UnitManageShowAdapter(this, _inflater, list);
		gridView.setAdapter(_adapter);
		gridView.setNumColumns(2);// 设置每行列数
		gridView.setHorizontalSpacing(20);// 水平单元之间的间距
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Map<String, Object> m = (Map<String, Object>) parent
						.getItemAtPosition(position);
				// Set only by a tap in manage mode, so a delete acts on the selected unit.
				String tappedId = String.valueOf(m.get("id"));
				if(code==1) {
					unitId = tappedId;
					UnitManageShowAdapter.setBask(position);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("unitId",tappedId);
					interceptor.startActivityForResult(
							UnitListActivity.this, CreateUnitActivity.class,
							bundle, 20);
				}
			}
		});
		
		gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Move events are consumed here so the grid does not act on drags. Other events
                // still reach it, so item taps keep working.
                if(MotionEvent.ACTION_MOVE == event.getAction()){
                     return true;
                }
                return false;
            }
        });
		
		unit_linear.addView(gridView);
		// A full page of 20 suggests more items may exist, so only then does reaching the bottom
		// trigger another fetch.
		if (list.size() > 19) {
			sView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 判断是否在底部
						if (sView.getScrollY() == (unit_linear.getHeight() - sView
								.getHeight())) {
							// The GONE check stops a second fetch until the handler hides the
							// indicator again on code 1 or -1.
							if (liear != null && liear.getVisibility() == View.GONE) {
								liear.setVisibility(View.VISIBLE);
								Message msg = new Message();
								msg.what = 130;
								handler.sendMessage(msg);
								// Advances the skip count before fetching, so the next request
								// starts after the items already shown.
								page = page + 20;
								new Thread(new Runnable() {
									public void run() {
										units();
									}
								}).start();
							}
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Handles the buttons on the screen. `other_btn` repeats the same mode toggle as the action
	 * bar's right button.
	 */
	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.back_pre:
			finish();
			break;
		case R.id.add_btn:
			Bundle bundle = new Bundle();
			bundle.putString("id", BookId);
			bundle.putString("title", BookName);
			interceptor.startActivityForResult(UnitListActivity.this,
					AddCoverUnitActivity.class, bundle, 10);
			break;
		case R.id.other_btn:
			if(code==0) {
				UnitManageShowAdapter.setVst(code);
				del_btn.setVisibility(View.VISIBLE);
				add_btn.setVisibility(View.GONE);
				actionBarView.setRightTitle("取消");
				code=1;
			} else {
				UnitManageShowAdapter.setVst(code);
				del_btn.setVisibility(View.GONE);
				add_btn.setVisibility(View.VISIBLE);	
				actionBarView.setRightTitle("管理");
				code=0;
			}
			break;
		case R.id.del_btn:
			// An empty `unitId` means nothing was tapped in manage mode, so no confirmation is
			// shown.
			if("".equals(unitId)) {
				SystemTools.Toast(UnitListActivity.this,"请选择要删除的单元");
				return ;
			}
			SystemDialog.showConfirmDialog(UnitListActivity.this, handler,
					"确认要删除该单元吗？", "");
			break;
		}
	}
	
	/**
	 * The unit id is sent as an Id query parameter. Success posts code 100, and failure posts code
	 * -1 with the server's message or a network notice.
	 */
	private void delUnit() {
		String p = "";
		p = "?Id=" + unitId;
		Map<String, Object> result = clazz.getResultDelete("https://api.school-app.example/api/services/app/MediaToolAppServeice/DeleteLesson",p,accessToken, UnitListActivity.this);
		if (result == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
			return;
		}
		String status = String.valueOf(result.get("success"));
		if ("true".equals(status)) {
			try {
				handler.sendEmptyMessage(100);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "数据处理异常.";
				handler.sendMessage(msg);
			}
		} else {
			Map<String, Object> m = (Map<String, Object>) result.get("error");
			String err = SystemTools.filterNull("" + m.get("message"));
			Message msg = new Message();
			msg.what = -1;
			msg.obj = err;
			handler.sendMessage(msg);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the add-unit screen (request 10) returning result 10 triggers a reload. The reload
		// restarts from the first page.
		if(requestCode==10&&resultCode==10){
			page=0;
			new Thread(new Runnable() {
				public void run() {
					units();
				}
			}).start();
		}
	}
}
