/*
 * Builds the discovery home screen: one background request fetches a home-info map, and its lists
 * fill a banner, a category grid, two hot-lesson grids and a set of per-category story sections.
 * getData shows a loading dialog and starts a thread running hotLess, which stores the parsed
 * result in mapFindHomeInfo and posts message 11, or posts -1 with an error text. The handler
 * dismisses the dialog and either rebuilds the sections through initTask or shows the error. Each
 * section builder clears its container before filling it, so pull-to-refresh and the reload after
 * a child screen returns result 10 replace content instead of appending.
 */
package com.mirerix.edu.ui.fargment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseFragment;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.meater.DubbookDetailActivity;
import com.mirerix.edu.ui.activities.meater.LessonListActivity;
import com.mirerix.edu.ui.activities.meater.MaterialsListActivity;
import com.mirerix.edu.ui.adapter.CateTypeShowAdapter;
import com.mirerix.edu.ui.adapter.LessonShowAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentFind extends BaseFragment{
	private View view;
	/**
	 * Loading dialog from the latest getData call; both handler branches dismiss it once the
	 * request has finished.
	 */
	private AlertDialog dlg = null; 
	/**
	 * HTTP helper created in onCreate and used by hotLess on the worker thread.
	 */
	public HttpClazz clazz=null;
	/**
	 * Read from the fragment arguments in onCreate; only accessToken is sent with the request.
	 */
	private String userId="",accessToken="";
	/**
	 * Re-entry guard for the swipe listener; it is set and cleared within a single onRefresh call.
	 */
	private boolean isRefresh = false;
	
	/**
	 * Written by the worker thread in hotLess before message 11 is posted, then read on the
	 * handler's thread by initTask.
	 */
	private Map<String, Object> mapFindHomeInfo=new HashMap<String, Object>();
	/**
	 * These five lists are replaced wholesale by initTask from keys of mapFindHomeInfo; any can
	 * become null if its key is missing, which each builder checks.
	 */
	private List<Map<String, Object>> hotLess1List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> hotLess2List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> hotLess3List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> categoryList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> bannerList = new ArrayList<Map<String, Object>>();
	
	private LinearLayout live_more,pou_more;
	private LinearLayout pou_linear,live_linear,category_linear,recShow,pouShow,story_linears;
	private ScrollView sView;
	private SwipeRefreshLayout swipeLayout;
	private Banner banner;
	
	/**
	 * Receives results from the worker thread so that dialogs, toasts and views are handled on the
	 * handler's looper thread. what -1 carries an error text in obj; 11 means mapFindHomeInfo is
	 * ready.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					if(dlg != null){
						dlg.dismiss();
					}
					// The literal text "error" in obj selects the token dialog instead of a toast;
					// any other text, including the network and data messages from hotLess, is
					// toasted.
					if("error".equals(SystemTools.filterNull(""+msg.obj))){
						SystemDialog.showTokenDialog(getActivity());
					}else{
						SystemTools.Toast(getActivity(), ""+msg.obj);
					}
					break;
				case 11:
					if(dlg != null){
						dlg.dismiss();
					}
					// Rebuilds every section from the response stored by hotLess.
					initTask();
					break;
				default:
					break;
			}
		}
		
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.find_main, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding these keys to be set before the fragment is created.
		userId=getArguments().getString("userId");
		accessToken=getArguments().getString("accessToken");
		clazz=new HttpClazz();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.view=view;
		banner = (Banner) view.findViewById(R.id.banner_view);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		recShow=(LinearLayout)view.findViewById(R.id.recShow);
		live_more = (LinearLayout)view.findViewById(R.id.live_more);
		live_linear=(LinearLayout)view.findViewById(R.id.live_linear);
		category_linear=(LinearLayout)view.findViewById(R.id.category_linear);
		pouShow=(LinearLayout)view.findViewById(R.id.pouShow);
		pou_more = (LinearLayout)view.findViewById(R.id.pou_more);
		pou_linear = (LinearLayout)view.findViewById(R.id.pou_linear);
		story_linears=(LinearLayout)view.findViewById(R.id.story_linears);
		
		// Opens the full list for the first hot video's book; bookId1 stays empty until initTask1
		// has seen data.
		live_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), LessonListActivity.class);
				intent.putExtra("id", bookId1);
				intent.putExtra("title", "热门视频");
				startActivity(intent);
			}
		});
		// Same as live_more, for the hot picture list, using bookId2.
		pou_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), LessonListActivity.class);
				intent.putExtra("id", bookId2);
				intent.putExtra("title", "热门绘本");
				startActivity(intent);
			}
		});
		//刷新
		swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
		// getData only starts the thread and returns, so the spinner is hidden and the flag
		// cleared right away; the loading dialog is what shows progress.
		swipeLayout.setOnRefreshListener(new OnRefreshListener(){
			@Override
			public void onRefresh() {
				if(!isRefresh){
					isRefresh = true;
					getData();
					swipeLayout.setRefreshing(false);
					isRefresh = false;
				}
			}
		});
		sView=(ScrollView)view.findViewById(R.id.sView);
		// First load of the screen, once every view field is bound.
		getData();
	}
	
	//取得网络的数据
	private void getData() {
		// Created on the calling thread before the worker starts, so it exists before any result
		// message arrives.
		dlg=SystemDialog.initDownloadProcessBar(getActivity(), "正在加载...");
		// The network call blocks, so it runs on a new thread; results come back only through
		// handler.
		new Thread(new Runnable() {
			public void run() {
				hotLess();
			}
		}).start();
	}
	
	/**
	 * Runs on the worker thread. A null response posts a network error; success "true" stores
	 * result and posts 11; if result is not a map, the cast throws and a data error is posted; any
	 * other success value posts the server's error message.
	 */
	public void hotLess(){
		String requestURL="https://api.learning.example/api/services/app/App/FindHomeInfo";
		Map<String, Object> mapAll=clazz.getResultPost(requestURL,"",accessToken,getActivity());
		if(null==mapAll){
			Message message=new Message();
			message.what=-1;
			message.obj="网络异常,请重新连接.";
			handler.sendMessage(message);
			return ;
		}
		// String.valueOf turns a missing key into "null", which falls to the error branch, as does
		// a boolean false.
		String success=String.valueOf(mapAll.get("success"));
		if("true".equals(success)){
			try {
				mapFindHomeInfo=(Map<String, Object>)mapAll.get("result");
				handler.sendEmptyMessage(11);
			} catch (Exception e) {
				Message message=new Message();
				message.what=-1;
				message.obj="数据异常,请稍后重试.";
				handler.sendMessage(message);
			}
		}else{
			Map<String, Object> error=(Map<String, Object>)mapAll.get("error");
			Message message=new Message();
			message.obj=SystemTools.filterNull(""+error.get("message"));
			message.what=-1;
			handler.sendMessage(message);
		}
	}

	private void initTask() {
		// A null or empty result leaves all sections as they were, though the dialog has already
		// been dismissed.
		if(null!=mapFindHomeInfo&&!mapFindHomeInfo.isEmpty()){
			hotLess1List=(List<Map<String, Object>>)mapFindHomeInfo.get("hotLessonVideoList");
			hotLess2List=(List<Map<String, Object>>)mapFindHomeInfo.get("hotLessonPictureList");
			hotLess3List=(List<Map<String, Object>>)mapFindHomeInfo.get("homeCategoryList");
			categoryList=(List<Map<String, Object>>)mapFindHomeInfo.get("topLevelCategoryList");
			bannerList=(List<Map<String, Object>>)mapFindHomeInfo.get("recomentLessonList");
			// Banner first, then categories and the three lesson sections; each builder clears and
			// fills only its own container.
			initView();
			initTaskCate();
			initTask1();
			initTask2();
			initTask3();
		}
	}
	
	private void initTaskCate(){
		if(null!=category_linear){
			// Cleared before the empty check so a refresh with no categories leaves the section
			// blank rather than stale.
			category_linear.removeAllViews();
		}
		if(null==categoryList||categoryList.isEmpty()){
			return;
		}
		// A detached fragment has no activity to inflate with, so the section is left empty.
		if(null==getActivity()){
			return;
		}
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		GridView gridView = new MyGridView(getActivity());
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(new CateTypeShowAdapter(getActivity(), layoutInflater,categoryList));
		// Three columns with 10 dp between rows and no gap between columns.
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(SystemTools.dp(10));
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,long arg3) {
				Intent intent=new Intent(getActivity(), MaterialsListActivity.class);
				// Only the tapped index travels, as a string, with state "2"; request code 10 lets
				// onActivityResult reload when the list returns result 10.
				intent.putExtra("position",String.valueOf(pos));
				intent.putExtra("state", "2");
				startActivityForResult(intent, 10);
			}
		});
		gridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Action 2 is MotionEvent.ACTION_MOVE: returning true consumes moves so the grid
				// does not handle them itself, while down and up still reach it and fire the item
				// listener. The other grids use the same rule.
				return 2 == event.getAction()?true:false;
			}
		});
		category_linear.addView(gridView);
	}
	/**
	 * First bookId of the video and picture lists, read by the live_more and pou_more buttons.
	 */
	private String bookId1="",bookId2="";
	private void initTask1(){
		if(null!=live_linear){
			live_linear.removeAllViews();
		}
		if(null==hotLess1List||hotLess1List.isEmpty()){
			return;
		}
		// Stored before the activity check; e.g. a first item with bookId 7 makes live_more send
		// id "7".
		bookId1=""+hotLess1List.get(0).get("bookId");
		if(null==getActivity()){
			return;
		}
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		GridView gridView = new MyGridView(getActivity());
		gridView.setSelector(new ColorDrawable(0));
		// The last argument, 1 here and 2 for the picture and story grids, is passed through to
		// LessonShowAdapter.
		gridView.setAdapter(new LessonShowAdapter(getActivity(), layoutInflater,hotLess1List,1));
		gridView.setNumColumns(2); 
		gridView.setHorizontalSpacing(20);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,long arg3) {
				// Each item is a map from the server list; its id goes out as lessonId and its
				// bookId as id, with request code 10 so a result of 10 reloads this screen.
				Map<String, Object> map=(Map<String, Object>)arg0.getItemAtPosition(pos);
				String lessonId=String.valueOf(map.get("id"));
				String bookId=String.valueOf(map.get("bookId"));
				Intent intent=new Intent(getActivity(), DubbookDetailActivity.class);
				intent.putExtra("lessonId",lessonId);
				intent.putExtra("id",bookId);
				startActivityForResult(intent, 10);
			}
		});
		gridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return 2 == event.getAction()?true:false;
			}
		});
		live_linear.addView(gridView);
		// The whole recommended block is made visible only once it has content.
		recShow.setVisibility(View.VISIBLE);
	}
	
	private void initTask2(){
		if(null!=pou_linear){
			pou_linear.removeAllViews();
		}
		if(null==hotLess2List||hotLess2List.isEmpty()){
			return;
		}
		// Same rule as bookId1, for the picture list and pou_more.
		bookId2=""+hotLess2List.get(0).get("bookId");
		if(null==getActivity()){
			return;
		}
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		GridView gridView = new MyGridView(getActivity());
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(new LessonShowAdapter(getActivity(), layoutInflater,hotLess2List,2));
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(20);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,long arg3) {
				Map<String, Object> map=(Map<String, Object>)arg0.getItemAtPosition(pos);
				String lessonId=String.valueOf(map.get("id"));
				String bookId=String.valueOf(map.get("bookId"));
				Intent intent=new Intent(getActivity(), DubbookDetailActivity.class);
				intent.putExtra("lessonId",lessonId);
				intent.putExtra("id",bookId);
				startActivityForResult(intent, 10);
			}
		});
		gridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return 2 == event.getAction()?true:false;
			}
		});
		pou_linear.addView(gridView);
		// The picture block is likewise shown only after its grid is added.
		pouShow.setVisibility(View.VISIBLE);
	}
	
	private void initTask3(){
		if(null!=story_linears){
			story_linears.removeAllViews();
		}
		if(null==hotLess3List||hotLess3List.isEmpty()){
			return;
		}
		// One inflated section per entry; each entry needs a "category" map with title and
		// categoryType, and a "books" list for its grid.
		for(Map<String, Object> mapS1 : hotLess3List){
			// Checked on each pass; a missing activity ends the loop, keeping the sections already
			// added.
			if(null==getActivity()){
				return;
			}
			LayoutInflater layout = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			View dialogView = layout.inflate(R.layout.find_story_picture_views, null);  
			// Final so the more-button listener can read categoryType when tapped.
			final Map<String, Object> objMap=(Map<String, Object>)mapS1.get("category");
			String id=SystemTools.filterNull(""+objMap.get("id"));
			String parentId=SystemTools.filterNull(""+objMap.get("parentId"));
			List<Map<String, Object>> listSort=(List<Map<String, Object>>)mapS1.get("books");
			TextView story_title=(TextView)dialogView.findViewById(R.id.sorty_title);
			story_title.setText(SystemTools.filterNull(""+objMap.get("title")));
			LinearLayout story_more = (LinearLayout)dialogView.findViewById(R.id.story_more);
			LinearLayout story_linear=(LinearLayout)dialogView.findViewById(R.id.story_linear);
			
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			GridView gridView = new MyGridView(getActivity());
			gridView.setSelector(new ColorDrawable(0));
			gridView.setAdapter(new LessonShowAdapter(getActivity(), layoutInflater,listSort,2));
			gridView.setNumColumns(2);
			gridView.setHorizontalSpacing(20);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int pos,long arg3) {
					Map<String, Object> map=(Map<String, Object>)arg0.getItemAtPosition(pos);
					// Unlike the hot-lesson grids, only the item's own id is sent, as id, and no
					// result is awaited.
					String id=String.valueOf(map.get("id"));
					Intent intent=new Intent(getActivity(), DubbookDetailActivity.class);
					intent.putExtra("id",id);
					startActivity(intent);
				}
			});
			gridView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return 2 == event.getAction()?true:false;
				}
			});
			story_linear.addView(gridView);
			story_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), MaterialsListActivity.class);
					// Only VideoBook (0) and PictureBook (1) set a position, the index of their
					// tab. Any other categoryType opens the list without one.
					if("VideoBook".equals(objMap.get("categoryType"))){
						intent.putExtra("position",String.valueOf(0));
					}else if("PictureBook".equals(objMap.get("categoryType"))){
						intent.putExtra("position",String.valueOf(1));
					}
					intent.putExtra("state", "2");
					startActivityForResult(intent, 10);
				}
			});
			// Appended in list order, so sections appear in the server's order.
			story_linears.addView(dialogView);
		}
	}

	private void initView() {
		List<String> list=new ArrayList<String>();
		// With no recommended lessons, four fixed images fill the banner; taps on them do nothing
		// because the click listener checks bannerList.
		if(null==bannerList||bannerList.isEmpty()){
			list.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic21363tj30ci08ct96.jpg");
			list.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic259ohaj30ci08c74r.jpg");
			list.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2b16zuj30ci08cwf4.jpg");
			list.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2e7vsaj30ci08cglz.jpg");
		}else{
			// One image per recommended lesson in list order, so banner position n maps to
			// bannerList index n-1.
			for(Map<String, Object> map : bannerList){
				list.add(""+map.get("photoCoverUrl"));
			}
		}
		//设置banner样式  
		banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);   
		//设置图片加载器  
		banner.setImageLoader(new MyLoader());  
		//设置图片集合  
		banner.setImages(list); 
		//设置banner动画效果  
		banner.setBannerAnimation(Transformer.Default);
		//设置自动轮播  
		banner.isAutoPlay(true); 
		//设置轮播时间  
		banner.setDelayTime(5000);
		//设置指示器位置（当banner模式中有指示器时）  
		banner.setIndicatorGravity(BannerConfig.CENTER); 
		//设置点击事件，下标是从1开始  
		banner.setOnBannerClickListener(new OnBannerClickListener() {   
			@Override 
			public void OnBannerClick(int position) {  
				if(null!=bannerList&&bannerList.size()>0){
					// Position 0 is ignored; e.g. a tap reported as 3 opens the book of
					// bannerList.get(2).
					if(position>0){
						Map<String, Object> map=bannerList.get(position-1);
						Intent intent=new Intent(getActivity(), DubbookDetailActivity.class);
						intent.putExtra("id",""+map.get("bookId"));
						startActivity(intent);
					}
				}
			}
		}); 
		//banner设置方法全部调用完毕时最后调用  
		banner.start();
	}
	/**  
	 * 通过继承ImageLoader类自定义图片加载器  
	 */    
	private class MyLoader extends ImageLoader implements ImageLoaderInterface {
		@Override 
		public void displayImage(Context context, Object path,View imageView) {
			RequestOptions options = new RequestOptions();
			options
				.placeholder(R.drawable.cc_de)
				.fallback(R.drawable.cc_de)
				.error(R.drawable.cc_de);
			// The application context ties the request to the application rather than to the
			// banner's activity.
			Glide.with(context.getApplicationContext()).load((String) path).apply(options).into((ImageView) imageView);
		}
		@Override
		public View createImageView(Context context) {
			return null;
		}
	}

	@Override
	protected void lazyLoad() {
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 10:
				// Child screens started with request code 10 that finish with result 10 trigger a
				// full reload; any other result changes nothing.
				if(requestCode==10&&resultCode==10){
					getData();
				}
				break;
			default:
				break;
		}
	}
	
}
