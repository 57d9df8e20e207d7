/*
 * Shows a paged list of dubbing works, 20 per request. Each fetch runs on a worker thread with
 * skipCount = page, and the handler then renders the returned items on the main thread as cards. A
 * render with page 0 clears the old rows first, while later pages append. Pull-to-refresh and a
 * result of 10 from the detail screen reset page to 0 and fetch again. After a full page is shown,
 * releasing a touch at the very bottom shows the loading row, advances page by 20 and fetches the
 * next page.
 */
package com.mirerix.edu.ui.activities.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.activities.meater.DubbingInfoActivity;
import com.mirerix.edu.ui.adapter.WorkShowAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkShowListActivity extends BaseArcBarActivity {

	@ViewInject(R.id.sView)
	private ScrollView sView;
	@ViewInject(R.id.work_linear)
	private LinearLayout work_linear;
	@ViewInject(R.id._load_more_liear)
	private LinearLayout liear;
	@ViewInject(R.id.swipeLayout)
	private SwipeRefreshLayout swipeLayout;
	
	//Dialog
	private AlertDialog dlg = null;
	
	//判断刷新
	private boolean isRefresh = false;
	
	/**
	 * Holds the skip offset, not a page index, and moves in steps of 20 to match maxResultCount;
	 * the third page is 40.
	 */
	private int page = 0;
	
	/**
	 * Holds only the items of the latest response, since each fetch replaces it.
	 */
	private List<Map<String , Object>> list = new ArrayList<Map<String,Object>>();
	
	private WorkShowAdapter _adapter = null;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					
					if (dlg != null) {
						dlg.dismiss();
					}
					
					// A visible loading row means a next-page request failed, so the 20-step
					// advance is undone and the next attempt asks for the same offset. The page >=
					// 20 guard keeps the offset from going below 0.
					if (liear != null && liear.getVisibility() == View.VISIBLE) {
						liear.setVisibility(View.GONE);
						if (page >= 20) page -= 20;
					}

					String errmsg = SystemTools.filterNull(msg.obj + "");
					if ("error".equals(errmsg)) {
						SystemDialog.showTokenDialog(WorkShowListActivity.this);
					}else {
						SystemTools.Toast(WorkShowListActivity.this, msg.obj + "");
					}
					
					
					break;
				case 1:
					if (dlg != null) {
						dlg.dismiss();
					}
					
					if (liear != null && liear.getVisibility() == View.VISIBLE) {
						liear.setVisibility(View.GONE);
					}
					
					initView();
					
					break;
				// Scrolls to the bottom so the loading row that was just shown comes into view.
				case 130:
					if (sView != null) {
						sView.fullScroll(ScrollView.FOCUS_DOWN);
					}
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View onCreateView() {
		actionBarView.setTitleViewText("作品秀场");

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setPadding(SystemTools.dp(15) , 0 , SystemTools.dp(15) , 0);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		CardView cardView = new CardView(this);
		cardView.setCardElevation(SystemTools.dp(3));//控制阴影
		cardView.setUseCompatPadding(true);//设置内边距
		//设置圆角大小
		cardView.setRadius(SystemTools.dp(17));
		cardView.setCardBackgroundColor(Color.WHITE);
		linearLayout.addView(cardView , LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT ,
				LayoutHelper.MATCH_PARENT , 0 , 15 , 0 , 20));

		View contentView = LayoutInflater.from(this).inflate(R.layout.my_work , null);
		cardView.addView(contentView , LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT ,
				LayoutHelper.WRAP_CONTENT));

		return linearLayout;
	}

	@Override
	public int getLayoutId() {
		return 0;
	}
	
	@Override
	protected void init() {
		super.init();
		
		getIntent().getExtras();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getData();
			}
		}).start();
	}
	
	public void getData(){
		//获取数据
		String url = "https://api.edu-app.example/api/services/app/App/DubbingRankList";
		// With page 40 this yields {"maxResultCount": 20,"skipCount": 40}.
		String body = "{\"maxResultCount\": 20,\"skipCount\": "+page+"}";
		Map<String, Object> map = clazz.getResultPost(url,body,accessToken, this);
		if(map == null){
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			
			handler.sendMessage(msg);
			return;
		}
		if("true".equals(String.valueOf(map.get("success")))){
			
			try {
				Map<String , Object> result = (Map<String, Object>) map.get("result");
				// If the lookup or a cast throws, the exception is swallowed and nothing is
				// rendered.
				list = (List<Map<String , Object>>) result.get("items");
				
				handler.sendEmptyMessage(1);
				
			} catch (Exception e) {}
		}else{
			// On a server-side failure, the text under error.message becomes the toast, or the
			// token dialog for "error".
			Map<String, Object> error = (Map<String, Object>) map.get("error");
			Message msg = new Message();
			msg.obj = SystemTools.filterNull(error.get("message") + "");
			msg.what = -1;
			
			handler.sendMessage(msg);
		}
	}
	
	public void initView(){

		// Page 0 means a first load or a refresh, so earlier rows are removed and the view scrolls
		// to the top.
		if (work_linear != null && page == 0) {
			work_linear.removeAllViews();
			sView.fullScroll(ScrollView.FOCUS_UP);
		}
		
		//刷新
		swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
		//实例化刷新监听,在刷新时执行
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// isRefresh is set and cleared in the same main-thread call, and the spinner is
				// hidden at once rather than when the data arrives.
				if (!isRefresh) {
					isRefresh = true;
					
					page = 0;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							getData();
						}
					}).start();

					swipeLayout.setRefreshing(false);
					
					isRefresh = false;
				}
			}
		});
		
		// The paging listener is cleared on every render and added back only after a full page, so
		// a short page stops further loading.
		sView.setOnTouchListener(null);
		if(list != null && !list.isEmpty()){
			for (Map<String, Object> map : list) {

				View view = getLayoutInflater().inflate(R.layout.work_item, null);
				
				Map<String, Object> lesson = (Map<String, Object>) map.get("lesson");//课程信息
				Map<String, Object> user = (Map<String, Object>) map.get("user");//用户信息

				String url = SystemTools.filterNull(lesson.get("photoCoverUrl") + "");
				LinearLayout img_view = view.findViewById(R.id.img_view);
				if (url != null && !"".equals(url)) {
					Utils.showImageBack(WorkShowListActivity.this, url, 20, img_view);
				}
				
				TextView class_name = view.findViewById(R.id.class_name);
				TextView title = view.findViewById(R.id.title);
				TextView time = view.findViewById(R.id.time);
							
				title.setText(lesson.get("title") + "");
				// Keeps the first 16 characters of the formatted time; a shorter string throws
				// StringIndexOutOfBoundsException.
				time.setText(SystemTools.dateEdit(map.get("createTime")+"").substring(0, 16));
				String surname = user.get("surname") + "";
				class_name.setText(surname);
				
				String rid = SystemTools.filterNull(map.get("id")+"");
				String lessonId = SystemTools.filterNull(map.get("lessonId")+"");
				String avatarUrl = SystemTools.filterNull(user.get("avatarUrl")+"");
				String name = SystemTools.filterNull(user.get("surname")+"");
				String isVideo = SystemTools.filterNull(lesson.get("isVideo")+"");
				String photoCoverUrl = SystemTools.filterNull(lesson.get("photoCoverUrl")+"");
				String isLiked = SystemTools.filterNull(map.get("isMyLiked")+"");
				String conment = SystemTools.filterNull(map.get("likeCount")+"");
				String shareUrl = SystemTools.filterNull(map.get("shareUrl") + "");
				String text = SystemTools.filterNull(map.get("shareText")+"").replace("{#}", surname);

				List<Map<String, Object>> dubbingUrlList = (List<Map<String, Object>>) map.get("dubbingUrls");
				
				view.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						// rid must be an integer string for Long.parseLong. Request code 10 is the
						// one matched in onActivityResult.
						Intent intent2 = DubbingInfoActivity.newIntent(WorkShowListActivity.this, Long.parseLong(rid));
						interceptor.startActivityForResult(WorkShowListActivity.this, intent2, 10);
					}
				});

				work_linear.addView(view);
			}
				
			// More than 19 items means the request returned a full page of 20, so more may follow.
			if(list.size() > 19){
				sView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						//滑到底部时加载下一页
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// The view is at the bottom when scrollY equals the content height
							// minus the viewport height. Requiring the loading row to be gone
							// allows only one next-page request at a time.
							if (sView.getScrollY() == (work_linear.getHeight() - sView.getHeight()) && liear != null && liear.getVisibility() == View.GONE) {
								
								liear.setVisibility(View.VISIBLE);
								
								if(list != null){
									list.clear();
								}
								
								Message msg = new Message();
								msg.what = 130;
								handler.sendMessage(msg);
								
								// The offset advances before the worker starts, so getData reads
								// the new value.
								page = page+20;
								new Thread(new Runnable() {
								
									@Override
									public void run() {
										getData();
									}
								}).start();
							}
						}
						
						// Returning false lets the ScrollView handle the touch as usual.
						return false;
					}
				});
			}
		}else{
			// No items on page 0 shows a placeholder row, while no items on a later page only
			// shows a toast.
			if(page == 0){
				LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View views = inflater.inflate(R.layout.no_data_items, null);
				work_linear.addView(views);
			}else{
				SystemTools.Toast(WorkShowListActivity.this, "没有更多内容了");
			}
		}
	}
	
	public void clickBtn(View view){
		switch (view.getId()) {
			case R.id.back_pre:
				finish();
				break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a result code of 10 from the screen started with request 10 reloads the list from
        // the first page.
        if (requestCode == 10 && resultCode == 10) {
           
        	page = 0;
        	new Thread(new Runnable() {
				
				@Override
				public void run() {
					getData();
				}
			}).start();
        }
		
    }
}
