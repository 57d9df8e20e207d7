/*
 * Shows a paged list of comment templates inside a card, with one bottom button that adds a
 * template in normal mode or deletes the ticked ones in manage mode. getData asks the API client
 * for the items at offset currPager, then replaces the adapter list when the offset is zero or
 * appends to it otherwise. Creating and deleting run their network calls on worker threads and
 * report back through the handler: message 110 carries the text to create, 10 reloads from the
 * first page, and -1 shows an error. currPager, selectData and the progress dialog dlg are shared
 * between the UI code and those worker threads.
 */
package com.mirerix.edu.ui.activities;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.model.CommentTempModel;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.CommentTempAdapter;
import com.mirerix.edu.ui.cell.CommentTempCell;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnLoadMoreListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.OnRefreshListener;
import com.mirerix.edu.ui.component.swipeToLoadLayout.SwipeToLoadLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ Des: 评语模板
 */
public class CommentTempActivity extends BaseArcBarActivity implements OnRefreshListener, OnLoadMoreListener {

	/**
	 * 分页
	 */
	private int currPager = 0;

	/**
	 * Image shown in place of the list when the first page comes back empty or fails.
	 */
	private ImageView defaultView;
	/**
	 * One button with two roles; its text and colour switch with the adapter's select mode, blue
	 * for adding and orange for deleting.
	 */
	private TextView deleteBtn;
	private CommentTempAdapter commentTempAdapter;

	private SwipeToLoadLayout swipeLayout;
	private RecyclerView mRecyclerView;

	// 加载提示框
	private AlertDialog dlg;

	/**
	 * Created while the activity is constructed, so it handles messages on that thread's looper;
	 * worker threads post here rather than touching views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 报错
				case -1:
					if (dlg != null) {
						dlg.dismiss();
					}
					// A message body of exactly "error" opens the token dialog; any other text is
					// shown as a toast.
					String error = SystemTools.filterNull(msg.obj + "");
					if ("error".equals(error)) {
						SystemDialog.showTokenDialog(CommentTempActivity.this);
					} else {
						SystemTools.Toast(CommentTempActivity.this, msg.obj + "");
					}
					break;

				// 刷新数据
				case 10:
					if (dlg != null) {
						dlg.dismiss();
					}
					// Resetting the offset to 0 makes getData replace the adapter list rather than
					// append to it.
					currPager = 0;
					getData();
					break;

				case 110:
					final String count = SystemTools.filterNull(msg.obj + "");
					// The dialog is assigned before the thread starts so that whichever reply
					// comes back, -1 or the reload, can dismiss it.
					dlg = SystemDialog.initDownloadProcessBar(CommentTempActivity.this, "正在提交...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							submit(count);
						}
					}).start();
					break;
			}
		}
	};

	@Override
	protected View onCreateView() {
		actionBarView.setTitleViewText("评语模板");
		actionBarView.getRightView().setTypeface(Typeface.DEFAULT);
		actionBarView.setRightTitle("管理");
		actionBarView.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {
			@Override
			public void onTitleClick() {
			}

			@Override
			public void onRightClick() {
				// With no rows there is nothing to select, so manage mode cannot be entered.
				if (commentTempAdapter.getItemCount() == 0) {
					return;
				}

				// Toggles between select mode ("取消", orange delete button) and normal mode ("管理",
				// blue add button); getData also forces normal mode when the first page is empty.
				if (commentTempAdapter.isShowSelect()) {
					commentTempAdapter.setShowSelect(false);
					actionBarView.setRightTitle("管理");

					deleteBtn.setText("添加评语");
					SystemTools.setCornerBackground(deleteBtn, 22, 22, 22, 22, 0xFF6699F8);
				} else {
					commentTempAdapter.setShowSelect(true);
					actionBarView.setRightTitle("取消");

					deleteBtn.setText("删除评语");
					SystemTools.setCornerBackground(deleteBtn, 22, 22, 22, 22, 0xFFE7A809);
				}
			}

			@Override
			public void onBackClick() {
				finish();
			}
		});

		LinearLayout lay = new LinearLayout(this);
		lay.setPadding(SystemTools.dp(15), 0, SystemTools.dp(15), 0);
		lay.setOrientation(LinearLayout.VERTICAL);

		CardView cardView = new CardView(this);
		cardView.setCardElevation(SystemTools.dp(3));
		cardView.setUseCompatPadding(true);
		cardView.setRadius(SystemTools.dp(17));
		cardView.setContentPadding(SystemTools.dp(10), 0, SystemTools.dp(10), 0);
		cardView.setCardBackgroundColor(0xFFFFFFFF);
		// Zero height with weight 1 lets the card take all the height the button leaves free.
		lay.addView(cardView, LayoutHelper.createLinear(-1, 0, 1.0f, 0, 15, 0, 0));

		View refresh_load = LayoutInflater.from(this).inflate(R.layout.refresh_load_layout, null);
		swipeLayout = refresh_load.findViewById(R.id.swipeToLoadLayout);
		swipeLayout.setOnLoadMoreListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setLoadingMore(false);
		cardView.addView(refresh_load, LayoutHelper.createFrame(-1, -1.0f));

		mRecyclerView = refresh_load.findViewById(R.id.swipe_target);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		commentTempAdapter = new CommentTempAdapter(this);
		commentTempAdapter.setOnItemClickListener(onItemClickListener);
		mRecyclerView.setAdapter(commentTempAdapter);

		defaultView = new ImageView(this);
		defaultView.setVisibility(View.GONE);
		defaultView.setImageResource(R.drawable.kong);
		// The empty-state image sits in the same card frame as the list, centred over it.
		cardView.addView(defaultView, LayoutHelper.createFrame(150, -2, Gravity.CENTER));

		deleteBtn = new TextView(this);
		deleteBtn.setTextSize(15);
		deleteBtn.setTypeface(Typeface.DEFAULT_BOLD);
		deleteBtn.setText("添加评语");
		deleteBtn.setTextColor(0xFFFFFFFF);
		deleteBtn.setGravity(Gravity.CENTER);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In select mode the button asks for confirmation before deleting; otherwise it
				// opens the input dialog, handing it this handler for the 110 message.
				if (commentTempAdapter.isShowSelect()) {
					SystemDialog.showConfirmDialog(CommentTempActivity.this, "确认删除吗", "确认", "取消", new SystemDialog.OnDialogListener() {
						@Override
						public void onOk() {
							delete();
						}

						@Override
						public void onCancel() {
						}
					});
				} else {
					SystemDialog.showAuctionDialog(CommentTempActivity.this, handler, "");
				}
			}
		});
		deleteBtn.setPadding(0, SystemTools.dp(13), 0, SystemTools.dp(13));
		SystemTools.setCornerBackground(deleteBtn, 22, 22, 22, 22, 0xFF6699F8);
		lay.addView(deleteBtn, LayoutHelper.createLinear(-1, -2, 0.0f, 15.0f, 0.0f, 15.0f));

		// Deferred with post so the refresh indicator is set once the layout is attached.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});

		return lay;
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		MyApplication.apiClient.getCommentTemp(currPager, new ApiClient.OnCcListener() {
			@Override
			public void onResponse(ApiResult apiResult) {
				// Every response clears both swipe indicators and the progress dialog, whatever
				// its outcome.
				if (swipeLayout.isLoadingMore()) {
					swipeLayout.setLoadingMore(false);
				}

				if (swipeLayout.isRefreshing()) {
					swipeLayout.setRefreshing(false);
				}

				if (dlg != null) {
					dlg.dismiss();
				}

				actionBarView.getRightView().setEnabled(true);
				defaultView.setVisibility(View.GONE);

				if (apiResult.isOk()) {
					ApiResult.CommentTempResultPager result = (ApiResult.CommentTempResultPager) apiResult.getResult();
					if (result != null) {
						List<CommentTempModel> data = result.getItems();

						// An empty first page resets manage mode and shows the empty image; an
						// empty later page only stops further loading.
						if (data == null || data.isEmpty()) {
							if (currPager == 0) {
								commentTempAdapter.setShowSelect(false);
								actionBarView.setRightTitle("管理");
								deleteBtn.setText("添加评语");
								SystemTools.setCornerBackground(deleteBtn, 22, 22, 22, 22, 0xFF6699F8);
								actionBarView.getRightView().setEnabled(false);
								mRecyclerView.setVisibility(View.GONE);
								defaultView.setVisibility(View.VISIBLE);
							}
							swipeLayout.setLoadMoreEnabled(false);
						} else {
							mRecyclerView.setVisibility(View.VISIBLE);

							if (currPager == 0) {
								commentTempAdapter.setList(data);
							} else {
								commentTempAdapter.addList(data);
							}

							// Pages hold up to 20 items, so a full page means more may follow; for
							// example 13 items turns load-more off.
							swipeLayout.setLoadMoreEnabled(data.size() >= 20);
						}
					}
				} else {
					// A failed first page shows the empty image, while a failed later page keeps
					// the rows already loaded.
					if (currPager == 0) {
						actionBarView.getRightView().setEnabled(false);
						mRecyclerView.setVisibility(View.GONE);
						defaultView.setVisibility(View.VISIBLE);
					}

					swipeLayout.setLoadMoreEnabled(false);
				}
			}
		});
	}

	/**
	 * Rows the user has ticked, in tap order; delete() drains it.
	 */
	private List<CommentTempModel> selectData;
	/**
	 * Each item is removed from selectData as its task is queued on the single-thread executor,
	 * and delete(String) reloads from the first page only when it finds selectData empty.
	 */
	private void delete() {
		if (selectData == null || selectData.isEmpty()) {
			SystemTools.Toast(this, "请选择需要删除的评语");
			return;
		}

		dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
		Iterator<CommentTempModel> iterator = selectData.iterator();
		while (iterator.hasNext()) {
			final CommentTempModel commentTempModel = iterator.next();
			iterator.remove();

			MyApplication.singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					delete(commentTempModel.getId());
				}
			});
		}
	}

	/**
	 * Runs on the executor thread and sends the id as a query string; a null map counts as a
	 * network failure and becomes message -1.
	 */
	public void delete(String id) {
		String json = "?Id=" + id;
		String url = "https://api.edu-platform.example/api/services/app/CommentRepository/Delete";

		Map<String, Object> map = clazz.getResultDelete(url, json, accessToken, this);
		if (map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
		} else {
			String success = String.valueOf(map.get("success"));
			if ("true".equals(success)) {
				if (selectData.size() == 0) {
					currPager = 0;
					getData();
				}
			} else {
				// On failure the server's error.message is passed to the handler as -1, which also
				// dismisses the progress dialog.
				Map<String, String> error = (Map<String, String>) map.get("error");
				Message msg = new Message();
				msg.obj = SystemTools.filterNull(error.get("message") + "");
				msg.what = -1;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs on the thread started by message 110; success posts 10, which dismisses the dialog and
	 * reloads, and failure posts -1.
	 */
	private void submit(String count) {
		// 内容转义后再拼接进 JSON
		String json = "{" +
				"\"weight\": 0," +
				"  \"content\": " + JSONObject.quote(count) +
				"}";

		// JSONObject.quote keeps quotes in the user's text inside the string, e.g. He said "hi"
		// becomes "He said \"hi\"".
		String url = "https://api.edu-platform.example/api/services/app/CommentRepository/Create";

		Map<String, Object> map = clazz.getResultPost(url, json, accessToken, this);
		if (map == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
		} else {
			// 获取是否请求成功了
			String success = String.valueOf(map.get("success"));
			// 如果请求成功
			if ("true".equals(success)) {
				try {
					handler.sendEmptyMessage(10);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "数据处理异常.";
					handler.sendMessage(msg);
				}
			} else {
				// 获取错误信息
				Map<String, String> error = (Map<String, String>) map.get("error");
				// 显示错误信息
				Message msg = new Message();
				msg.what = -1;
				msg.obj = SystemTools.filterNull(error.get("message") + "");
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// currPager is an item offset, not a page number: it advances by the page size of 20,
		// giving 0, 20, 40 and so on.
		currPager += 20;
		getData();
	}

	@Override
	public void onRefresh() {
		// Back to offset 0 so the response replaces the adapter list.
		currPager = 0;
		getData();
	}

	/**
	 * Taps count only in select mode; the item's flag and its membership in selectData are toggled
	 * together, so a second tap on the same row unselects it.
	 */
	private BaseListAdapter.OnItemClickListener<CommentTempModel, CommentTempCell> onItemClickListener = new BaseListAdapter.OnItemClickListener<CommentTempModel, CommentTempCell>() {
		@Override
		public void onClick(CommentTempModel item, int position, CommentTempCell commentTempCell) {
			if (!commentTempAdapter.isShowSelect()) {
				return;
			}

			item.setSelect(!item.isSelect());
			commentTempAdapter.notifyDataSetChanged();

			if (selectData == null) {
				selectData = new ArrayList<>();
			}

			if (selectData.contains(item)) {
				selectData.remove(item);
			} else {
				selectData.add(item);
			}
		}
	};
}
