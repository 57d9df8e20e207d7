/*
 * Shows a two-tab list of textbooks, where each tab is a top-level category from the server, with
 * sub-category chips and a paged two-column grid of books. onCreate starts a background fetch of
 * the category tree; the handler then calls initViews on the UI thread, which builds the chips and
 * starts the first book request. Each book request runs hotLesson on a worker thread and posts the
 * items back as message 1, tagged with a request id. The handler hands them to initLesson1 or
 * initLesson2 according to param_star. Tab switches, chip clicks, pull-to-refresh and scrolling to
 * the bottom all reset or advance a page counter and then call initEventData again.
 */
package com.mirerix.edu.ui.activities.meater;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.LessonShowAdapter;
import com.mirerix.edu.ui.adapter.MyViewPagerAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaterialListActivity extends BaseActivity {

	@ViewInject(R.id.title) private TextView title ;
	/**
	 * 动画图片
	 */
	private ImageView cursor_img;
	/**
	 * ViewPager
	 */
	private ViewPager virePager;
	/**
	 * tab
	 */
	@ViewInject(R.id.tv1) private TextView tv1;
	@ViewInject(R.id.tv2) private TextView tv2;
	/**
	 * 连接Layout 的 View
	 */
	private View view1,view2 ;
	/**
	 * 存放view 的list
	 */
	private List<View> views = new ArrayList<View>() ;
	
	/**
	 * 下拉刷新控件
	 */
	private SwipeRefreshLayout swipeLayout1,swipeLayout2;
	
	/**
	 * Loading dialog created in onActivityResult; the handler dismisses it on any success or error
	 * message.
	 */
	private AlertDialog dlg = null ;
	private LinearLayout main1 ;
	private LinearLayout main2 ;
	/**
	 * 加载更多layout
	 */
	private LinearLayout liear1 ;
	private LinearLayout liear2 ;
	
	/**
	 * 分页页数
	 */
	private int page1 = 1 ;
	private int page2 = 1 ;
	/**
	 * Width of the tab cursor bitmap, measured once in InitImageView and then used for the
	 * cursor's start position and step size.
	 */
	private int bmpW ;
	private int offset = 0 ;
	/**
	 * Index of the tab the cursor was last moved to, used as the start point of the next slide
	 * animation.
	 */
	private int currIndex = 0;
	/**
	 * Selects the active tab: "1" makes hotLesson and the handler use CategoryId1, page1, main1
	 * and liear1, and any other value uses the second set.
	 */
	private String param_star = "1" ;
	
	
	private ScrollView sView1 ;
	private ScrollView sView2 ;
	/**
	 * 存放缓存数据的集合
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>() ;
	private List<Map<String,Object>> typeList = new ArrayList<Map<String,Object>>() ;
	/**
	 * Guard shared by both pull-to-refresh listeners; it is set and cleared within the same
	 * onRefresh call on the UI thread.
	 */
	private boolean isRefresh = false ;
	/**
	 * Id of the newest book request; initEventData increments it, and the handler ignores any
	 * result whose arg1 no longer matches, so only the latest request is shown after quick tab or
	 * chip changes.
	 */
	private int requestId = 0 ;
		
	/**
	 * 1 点击教材列表
	 */
	private String state = "" ;
	
	
	private LinearLayout type1 ;
	private LinearLayout type2 ;
	/**
	 * view1 列表
	 */
	private List<View> view1List = new ArrayList<View>() ;
	private List<View> view2List = new ArrayList<View>() ;
	
	
	/**
	 * Sent as-is in every book query; nothing in this class ever changes it from the empty string,
	 * and the same holds for Sorting.
	 */
	private String Keyword = "" ;
	private String Sorting = "" ;
	/**
	 * Category id sent with tab 1 requests; initViews sets it to the first chip's id, and chip
	 * clicks replace it.
	 */
	private String CategoryId1 = "" ;
	private String CategoryId2 = "" ;
	
	
	
	/**
	 * Runs on the main thread, so all view changes requested by the worker threads happen here: -1
	 * reports an error, 1 delivers a page of books, 130 scrolls the active list to the bottom, and
	 * 10 builds the category views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Error path: hides the active tab's "load more" row so that a further bottom scroll
			// can retry. The text "error" opens the token dialog, and any other text is shown as a
			// toast.
			case -1:
				if(dlg != null){
					dlg.dismiss();
				}
				if("1".equals(param_star)){
					if(liear1 != null && liear1.getVisibility() == View.VISIBLE){
						liear1.setVisibility(View.GONE);
					}
				}else if("2".equals(param_star)){
					if(liear2 != null && liear2.getVisibility() == View.VISIBLE){
						liear2.setVisibility(View.GONE);
					}
				}
				if("error".equals(SystemTools.filterNull(""+msg.obj))){
					SystemDialog.showTokenDialog(MaterialListActivity.this);
				}else{
					SystemTools.Toast(MaterialListActivity.this, ""+msg.obj);
				}
				break;
			case 1:
				// Error messages carry no request id, so only successful results are filtered by
				// requestId.
				if(msg.arg1 != requestId){
					break ;
				}
				list = (List<Map<String,Object>>) msg.obj ;
				if(dlg != null){
					dlg.dismiss();
				}
				if("1".equals(param_star)){
					if(liear1 != null && liear1.getVisibility() == View.VISIBLE){
						liear1.setVisibility(View.GONE);
					}
					initLesson1();
				}else if("2".equals(param_star)){
					if(liear2 != null && liear2.getVisibility() == View.VISIBLE){
						liear2.setVisibility(View.GONE);
					}
					initLesson2();
				}
				break ;
			// Sent just after the "load more" row is made visible, so that the scroll view reveals
			// the row at the bottom.
			case 130:
				if("1".equals(param_star)){
					if(sView1 != null){
						sView1.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}else{
					if(sView2 != null){
						sView2.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}				
				break ;
			case 10:
				initViews();
				break;
			default:
				break;
			}
		}
	} ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title.setText("教材列表");
		// A "state" extra of "1" puts the screen into pick mode; without extras, state stays
		// empty.
		Bundle bun = this.getIntent().getExtras();
		if(null != bun){
			this.state = bun.getString("state");
		}
		cursor_img = (ImageView)findViewById(R.id.cursor_img);
		virePager = (ViewPager) findViewById(R.id.pager);		
		// Must run before the page listener is created below, because MyOnPageChangeListener reads
		// bmpW and offset when it is constructed.
		InitImageView();
		InitTextView();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view1 = mInflater.inflate(R.layout.material_page1, null);
		view2 = mInflater.inflate(R.layout.material_page2, null);
		swipeLayout1 = (SwipeRefreshLayout) view1.findViewById(R.id.swipeLayout1);
		swipeLayout2 = (SwipeRefreshLayout) view2.findViewById(R.id.swipeLayout2);
		main1 = (LinearLayout) view1.findViewById(R.id.main_list_layout1);
		main2 = (LinearLayout) view2.findViewById(R.id.main_list_layout2);
		sView2 = (ScrollView) view2.findViewById(R.id.sView2);
		sView1 = (ScrollView) view1.findViewById(R.id.sView1);
		liear1 = (LinearLayout) view1.findViewById(R.id._load_more_liear1);
		liear2 = (LinearLayout) view2.findViewById(R.id._load_more_liear2);
		type1 = (LinearLayout) view1.findViewById(R.id.type1);
		type2 = (LinearLayout) view2.findViewById(R.id.type2);
		views.add(view1);
		views.add(view2);
		virePager.setAdapter(new MyViewPagerAdapter(views));
		virePager.setCurrentItem(0);
		virePager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// The network call must not block the main thread; its result returns through handler
		// message 10.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cateGory();
			}
		}).start();
	}
	
	private void initEventData() {
		// The id is captured before the thread starts, so the response is compared with the value
		// that was current when the request was made.
		final int reqId = ++requestId ;
		new Thread(new Runnable() {
			@Override
			public void run() {
				hotLesson(reqId);
			}
		}).start();
	}

	/**
	 * 请求分类信息
	 */
	public void cateGory(){
		// Synchronous POST with the access token. A null result is treated as a network failure;
		// otherwise the "success" flag decides between storing the categories and showing the
		// server's message.
		Map<String,Object> resultMap = clazz.getResultPost("https://api.edu-service.example/api/services/app/App/CategoryList", "",accessToken, MaterialListActivity.this) ;
		if(resultMap == null){
			Message msg = new Message() ;
			msg.what = -1 ; 
			msg.obj = "网络异常,请重新连接." ;
			handler.sendMessage(msg);
			return ;
		}
		if("true".equals(String.valueOf(resultMap.get("success")))){
			try {
				// If the cast fails, the exception is swallowed and no message is posted, so the
				// tabs keep their layout titles.
				typeList = (List<Map<String,Object>>) resultMap.get("result") ;
				handler.sendEmptyMessage(10);
			} catch (Exception e) {
			}
		}else{
			Message msg = new Message() ;
			msg.obj = SystemTools.filterNull(""+resultMap.get("message"));
			msg.what = -1 ;
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Reads the first two category entries: their titles label the tabs, and their "children"
	 * become the chips. Tab 1 uses entry 0 and tab 2 uses entry 1.
	 */
	@SuppressWarnings("unchecked")
	private void initViews() {

		// A null or empty category list leaves the screen without chips and sends no book request.
		if(typeList == null || typeList.isEmpty()){
			return ;
		}
		
		String categoryTitle_1 = ""+typeList.get(0).get("title") ;
		String categoryTitle_2 = ""+typeList.get(1).get("title") ;
		tv1.setText(categoryTitle_1);
		tv2.setText(categoryTitle_2);
				
		List<Map<String, Object>> child = (List<Map<String, Object>>) typeList.get(0).get("children");
		// Chips are rebuilt from scratch: old chip views and the bookkeeping list are cleared
		// first, so a repeated call does not duplicate them.
		if(child != null && !child.isEmpty()){
			if(this.type1 != null){
				this.type1.removeAllViews();
			}
			if(this.view1List != null && !this.view1List.isEmpty()){
				this.view1List.clear();
			}
			final LayoutInflater m_Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int in = 0 ;
			for(Map<String, Object> typeChild : child){
				in++ ;				
				View view = m_Inflater.inflate(R.layout.type_views, null);
				// Captured per chip, so each click listener sends its own category id.
				final String id = SystemTools.filterNull(""+typeChild.get("id"));
				TextView textView = (TextView) view.findViewById(R.id.type_title);
				// The first chip becomes the default selection: its id is the initial CategoryId1,
				// and it gets the dark highlight.
				if(in == 1){
					this.CategoryId1 = id ;
					textView.setBackgroundResource(R.color.darkgray);
				}else{
					textView.setBackgroundResource(R.color.white);
				}
				TextView textView2 = (TextView) view.findViewById(R.id.type_id);
				textView.setText(""+typeChild.get("title"));
				// The id is also stored in a hidden text view, because viewEdits1 finds the
				// clicked chip by reading this text back.
				textView2.setText(""+typeChild.get("id"));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A chip click highlights that chip, switches the category, returns to
						// page 1, and issues a fresh request, which clears the list when it
						// arrives.
						viewEdits1(id);
						CategoryId1 = id ;
						page1 = 1 ;
						initEventData() ;
					}
				});
				this.view1List.add(view);
				this.type1.addView(view);
			}
		}
		
		List<Map<String, Object>> child2 = (List<Map<String, Object>>) typeList.get(1).get("children");
		if(child2 != null && !child2.isEmpty()){
			if(this.type2 != null){
				this.type2.removeAllViews();
			}
			if(this.view2List != null && !this.view2List.isEmpty()){
				this.view2List.clear();
			}
			final LayoutInflater m_Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int ix = 0 ;
			for(Map<String, Object> typeChild : child2){
				ix ++ ;
				View view = m_Inflater.inflate(R.layout.type_views, null);
				final String id = SystemTools.filterNull(""+typeChild.get("id"));
				TextView textView = (TextView) view.findViewById(R.id.type_title);
				if(ix == 1){
					CategoryId2 = id ;
					textView.setBackgroundResource(R.color.darkgray);
				}else{
					textView.setBackgroundResource(R.color.white);
				}
				TextView textView2 = (TextView) view.findViewById(R.id.type_id);
				textView.setText(""+typeChild.get("title"));
				textView2.setText(""+typeChild.get("id"));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewEdits2(id);
						CategoryId2 = id ;
						page2 = 1;
						initEventData() ;
					}
				});
				this.view2List.add(view);
				this.type2.addView(view);
			}
		}
		
		// One request for the active tab (param_star), using the default chip ids chosen above.
		initEventData() ;
	}

	/**
	 * Colors the chip whose stored id equals id dark gray and every other chip in tab 1 white;
	 * viewEdits2 does the same for tab 2.
	 */
	private void viewEdits1(String id){
		if(this.view1List != null && !this.view1List.isEmpty()){
			for(View view : this.view1List){
				TextView title = (TextView) view.findViewById(R.id.type_title);
				TextView id_text = (TextView) view.findViewById(R.id.type_id);
				String id_1 = SystemTools.filterNull(""+id_text.getText());
				if(id_1.equals(id)){
					title.setBackgroundResource(R.color.darkgray);
				}else{
					title.setBackgroundResource(R.color.white);
				}
			}
		}
	}
	
	private void viewEdits2(String id){
		if(this.view2List != null && !this.view2List.isEmpty()){
			for(View view : this.view2List){
				TextView title = (TextView) view.findViewById(R.id.type_title);
				TextView id_text = (TextView) view.findViewById(R.id.type_id);
				String id_1 = SystemTools.filterNull(""+id_text.getText());
				if(id_1.equals(id)){
					title.setBackgroundResource(R.color.darkgray);
				}else{
					title.setBackgroundResource(R.color.white);
				}
			}
		}
	}
	
	/**
	 * Runs on a worker thread and builds a paged GET query for the active tab. The page size is
	 * 20, so page 3 gives SkipCount=(3-1)*20=40 and MaxResultCount=20.
	 */
	public void hotLesson(int reqId){
		String parames = "" ;
		if("1".equals(param_star)){
			
			parames = "?Keyword="+this.Keyword+"&CategoryId="+this.CategoryId1+"&Sorting="+this.Sorting+"&SkipCount="+(this.page1-1)*20+"&MaxResultCount=20";
		}else{
			parames = "?Keyword="+this.Keyword+"&CategoryId="+this.CategoryId2+"&Sorting="+this.Sorting+"&SkipCount="+(this.page2-1)*20+"&MaxResultCount=20";
		}
		
		Map<String,Object> resultMap = clazz.getResultGet("https://api.edu-service.example/api/services/app/Book/GetAll"+parames, accessToken, MaterialListActivity.this) ;
		// A null result is reported as a network error on the "-1" path, without the request id.
		if(resultMap == null){
			Message msg = new Message() ;
			msg.what = -1 ; 
			msg.obj = "网络异常,请重新连接." ;
			handler.sendMessage(msg);
			return ;
		}
		if("true".equals(String.valueOf(resultMap.get("success")))){
			try {
				Map<String, Object> result_ = (Map<String, Object>) resultMap.get("result");
				// result.items is posted with reqId in arg1 so that the handler can drop stale
				// responses; cast failures are swallowed silently.
				List<Map<String, Object>> items = (List<Map<String, Object>>) result_.get("items");
				handler.sendMessage(handler.obtainMessage(1, reqId, 0, items));
			} catch (Exception e) {
			}
		}else{
			Message msg = new Message() ;
			msg.obj = SystemTools.filterNull(""+resultMap.get("message"));
			msg.what = -1 ;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Renders the current page for tab 1. Page 1 clears the container and scrolls to the top.
	 * Later pages append a new grid below the earlier ones, so the container ends up with one grid
	 * per loaded page.
	 */
	private void initLesson1(){
		if(this.main1 != null){
			if(page1 == 1){
				this.main1.removeAllViews();
				sView1.fullScroll(ScrollView.FOCUS_UP);
			}			
		}
		//设置刷新时动画的颜色，可以设置4个
		swipeLayout1.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
		// The listener is reassigned on every render. A refresh goes back to page 1 and hides the
		// spinner right away, while the data still arrives later through the handler.
		swipeLayout1.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(!isRefresh){
					isRefresh = true ;
					page1 = 1 ;
					initEventData() ;
					swipeLayout1.setRefreshing(false);
					isRefresh = false ;
				}
			}
		});
		// The bottom-scroll listener is removed first and re-added below only when this page was
		// full, so a short last page stops further loading.
		this.sView1.setOnTouchListener(null);
		if(list != null && !list.isEmpty()){
			LayoutInflater m_Inflater = getLayoutInflater() ;
			GridView girdView = new MyGridView(this) ;
			girdView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// The last argument tells the adapter which tab it is drawing (1 here, 2 in
			// initLesson2).
			girdView.setAdapter(new LessonShowAdapter(this, m_Inflater, list, 1));
			girdView.setNumColumns(2);
			girdView.setHorizontalSpacing(20);
			girdView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View arg1, int position, long arg3) {
							Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
							String id = ""+map.get("id") ;
							String title = ""+map.get("title") ;
							String url = ""+map.get("photoCoverUrl") ;
							// Pick mode returns the chosen book with result code 10. Otherwise
							// LessonListActivity is started with request code 10, and
							// onActivityResult forwards its answer.
							if("1".equals(state)){
								Intent intent =  new Intent();
								intent.putExtra("id", id);
								intent.putExtra("title", title);
								intent.putExtra("url", url);
								setResult(10, intent);
								finish();
							}else{
								Bundle bun = new Bundle() ;
								bun.putString("id", id);
								bun.putString("title", title);
								bun.putString("code", "1") ;
								interceptor.startActivityForResult(MaterialListActivity.this,LessonListActivity.class, bun, 10);
							}
						}
			}) ;
			// Consumes move events so that the grid does not act on drags itself; taps still reach
			// the item click listener.
			girdView.setOnTouchListener(new OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});	
			this.main1.addView(girdView);			
			// 20 items means a full page, so more may exist. For example, 20 items enable loading
			// more, while 19 or fewer do not.
			if(list.size() > 19){
				this.sView1.setOnTouchListener(new OnTouchListener() {	
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP) {
							//滚动到底部时加载下一页
							if(sView1.getScrollY() == main1.getHeight() - sView1.getHeight()){
								if(liear1 != null && liear1.getVisibility() == View.GONE){
									liear1.setVisibility(View.VISIBLE);
									Message msg = new Message();
									msg.what = 130 ;
									handler.sendMessage(msg);
									page1 ++ ;
									initEventData() ;
								}
							}
						}
						return false;
					}
				});
			}
		}else{
			LayoutInflater mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View nodataView = mInflater1.inflate(R.layout.no_data_items, null);
			TextView warnText = (TextView) nodataView.findViewById(R.id.warn_text);
			warnText.setText("查无信息");			
			this.main1.addView(nodataView);
		}
	}
	
	/**
	 * Mirror of initLesson1 for tab 2, using page2, main2, sView2, swipeLayout2 and liear2.
	 */
	private void initLesson2(){
		if(this.main2 != null){
			if(page2 == 1){
				this.main2.removeAllViews();
				sView2.fullScroll(ScrollView.FOCUS_UP);
			}			
		}
		//设置刷新时动画的颜色，可以设置4个
		swipeLayout2.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
		swipeLayout2.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(!isRefresh){
					isRefresh = true ;
					page2 = 1 ;
					initEventData() ;
					swipeLayout2.setRefreshing(false);
					isRefresh = false ;
				}
			}
		});
		this.sView2.setOnTouchListener(null);
		if(list != null && !list.isEmpty()){
			LayoutInflater m_Inflater = getLayoutInflater() ;
			GridView girdView = new MyGridView(this);
			girdView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			girdView.setAdapter(new LessonShowAdapter(this, m_Inflater, list, 2));
			girdView.setNumColumns(2);
			girdView.setHorizontalSpacing(20);
			girdView.setOnItemClickListener(new OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent,
								View arg1, int position, long arg3) {
							Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
							String id = ""+map.get("id") ;
							String title = ""+map.get("title") ;
							String url = ""+map.get("photoCoverUrl") ;
							if("1".equals(state)){
								Intent intent =  new Intent();
								intent.putExtra("id", id);
								intent.putExtra("title", title);
								intent.putExtra("url", url);
								setResult(10, intent);
								finish();
							}else{
								Bundle bun = new Bundle() ;
								bun.putString("id", id);
								bun.putString("title", title);
								bun.putString("code", "1") ;
								interceptor.startActivityForResult(MaterialListActivity.this,LessonListActivity.class, bun, 10);
							}
						}
			}) ;
			girdView.setOnTouchListener(new OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});	
			this.main2.addView(girdView);
			
			// Same full-page rule as tab 1: only a page of 20 items arms the bottom-scroll loader.
			if(list.size() > 19){
				this.sView2.setOnTouchListener(new OnTouchListener() {	
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP) {
							//滚动到底部时加载下一页
							if(sView2.getScrollY() == main2.getHeight() - sView2.getHeight()){							
								if(liear2 != null && liear2.getVisibility() == View.GONE){
									liear2.setVisibility(View.VISIBLE);
									Message msg = new Message();
									msg.what =  130;
									handler.sendMessage(msg);
									page2 ++ ;
									initEventData() ;
								}
							}
						}
						return false;
					}
				});
			}
		}else{
			LayoutInflater mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View nodataView = mInflater1.inflate(R.layout.no_data_items, null);
			TextView warnText = (TextView) nodataView.findViewById(R.id.warn_text);
			warnText.setText("查无信息");	
			this.main2.addView(nodataView);
		}
	}
	
	/**
	 * 页面切换
	 */
	private void changeOtherPages(int arg0){
		switch (arg0) {
		case 0:
			tv1.setTextColor(getResources().getColor(R.color.blacks));           
			tv2.setTextColor(getResources().getColor(R.color.textunpublicity));
			SystemTools.setTextBold(tv1, true);
			SystemTools.setTextBold(tv2, false);
			this.param_star = "1" ;
			this.page1 = 1 ;
			page2 = 1 ;
			initEventData() ;
			break;
		case 1:
			tv2.setTextColor(getResources().getColor(R.color.blacks));
			tv1.setTextColor(getResources().getColor(R.color.textunpublicity));
			SystemTools.setTextBold(tv1, false);
			SystemTools.setTextBold(tv2, true);
			param_star = "2" ;
			page2 = 1 ;
			page2 = 1 ;
			initEventData() ;
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 点击事件
	 * @param v
	 */
	public void clickBtn(View v){
		switch (v.getId()) {
		case R.id.back_pre:			
			finish();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.mainbottom)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		offset = (dm.widthPixels / 2 - bmpW);// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor_img.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	/**
	 * 初始化textview(tab)
	 */
	private void InitTextView() {
		tv1.setOnClickListener(new MyOnClickListener(0));
		tv2.setOnClickListener(new MyOnClickListener(1));
	}
	
	/**
	 * 通过重写OnPageChangeListener监听器，当左右滑动时添加动画效果
	 *
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Fixed when the listener is created: bmpW + offset equals half the screen width, which is
		 * 540 px in the example above.
		 */
		int step = bmpW + offset * 1;

		@Override
		public void onPageSelected(int arg0) {
			// Animates from the previous tab's x to the new one; with a step of 540, moving from
			// tab 0 to tab 1 goes from 0 to 540. fillAfter keeps the cursor at the end position.
			Animation animation = new TranslateAnimation(step * currIndex ,
					step * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// 设置动画完成后，动画资源保留
			animation.setDuration(300);// 设置动画播放时间
			cursor_img.startAnimation(animation);
			changeOtherPages(virePager.getCurrentItem());
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	
	
	
	
	/**
	 * 条框点击事件
	 *
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			virePager.setCurrentItem(index);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 20 && resultCode == 20){
			this.dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
			page1 = 1 ;
			page2 = 1 ;
			param_star = "1" ;
		}else if(requestCode == 10 && resultCode == 10){
			Intent in = new Intent();
			// If the returned intent has no extras, the caller still gets result 10, but with an
			// empty intent.
			Bundle bundle = data.getExtras();
			if(null != bundle){
				String id = bundle.getString("id");
				String title = bundle.getString("title");	
				String isVideo = bundle.getString("isVideo");
				in.putExtra("id", id);
				in.putExtra("title", title);
				in.putExtra("isVideo", isVideo);
			}
			setResult(10, in);
			finish();
		}
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.material_list;
	}

}
