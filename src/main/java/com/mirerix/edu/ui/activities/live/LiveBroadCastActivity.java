/*
 * Runs a live classroom screen: on start it joins the room through the web API on a worker thread,
 * loads the room's student list, and once the join result arrives it creates the RTC engine,
 * previews the local camera and joins the channel with credentials from that result. The worker
 * threads do not touch views; they store results in fields and post message codes to handler,
 * which dismisses the loading dialog, opens popups or rebuilds views on the main thread. RTC
 * engine callbacks are likewise moved to the UI thread, where they add, remove or rebind remote
 * users in the horizontal user list adapter. Popups let the user browse books and then chapters
 * and toggle remote audio. Message 120 calls the exit endpoint in the background, and its success
 * finishes the screen with result code 10.
 */
package com.mirerix.edu.ui.activities.live;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.adapter.BaseRecyclerViewAdapter;
import com.mirerix.edu.ui.adapter.CategoryShowAdapter;
import com.mirerix.edu.ui.adapter.ChartUserAdapter;
import com.mirerix.edu.ui.cell.group.ChartUserBean;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.zhouyou.http.EasyHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.sdk.SophonSurfaceView;

public class LiveBroadCastActivity extends BaseActivity {
	/**
	 * Surface that shows the local camera preview; initLocalView binds it as the engine's local
	 * canvas.
	 */
	@ViewInject(R.id.sf_local_view)
	private SophonSurfaceView mLocalView;
	@ViewInject(R.id.left_linear)
	private LinearLayout left_linear;
	@ViewInject(R.id.pfsc_btn)
	private LinearLayout pfsc_btn;
@ViewInject(R.id.gl_btn)
private TextView gl_btn;
	/**
	 * Loading dialog shared by the requests; each loading step assigns a new one, and handler
	 * cases -1, 1 and 140 dismiss whichever is current.
	 */
	private AlertDialog dlg = null;							//提示框
	/**
	 * Holds books from getBook or chapters from chapter; showPopupWindow renders whichever was
	 * loaded last.
	 */
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();//列表数据集合
	/**
	 * Join result stored by addRoom; joinChannel reads the channel credentials from it.
	 */
	private Map<String,Object> roomMap=new HashMap<String,Object>();//房间信息
	private List<Map<String,Object>> userList=new ArrayList<Map<String,Object>>();//学生数据集合
	private Map<String,Object> map=new HashMap<String,Object>();//通用map
	/**
	 * Set from the intent extra "id" and inserted as it stands into JSON bodies and query strings.
	 */
	private String roomId="";//房间id
	private String Sorting="";//排序规则
	private String Keyword="";//关键字
	/**
	 * Sent as SkipCount in chapter; at 0 with MaxResultCount 20 the request asks for the first 20
	 * lessons.
	 */
	private int page = 0;//页码
	@ViewInject(R.id.stu_linear)
	private LinearLayout stu_linear;
	@ViewInject(R.id.yy_img)
	private ImageView yy_img;
	@ViewInject(R.id.yykz_btn)
	private LinearLayout yykz_btn;
	/**
	 * 线程的消息处理中心
	 */
	private Handler handler = new Handler() {
		// The handler is built on the main thread, so each case may touch views; background
		// requests only post codes here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Code -1 carries error text: the value "error" opens the token dialog, and any
				// other text is shown as a toast.
				case -1:
					if(dlg!=null){
						dlg.dismiss();
					}
					if("error".equals(SystemTools.filterNull(msg.obj+""))){
						SystemDialog.showTokenDialog(LiveBroadCastActivity.this);
					}else{
						SystemTools.Toast(LiveBroadCastActivity.this ,msg.obj+"");
					}
					break;
				// Books or chapters are now in list; the popup is anchored at pfsc_btn.
				case 1:
					if(dlg!=null){
						dlg.dismiss();
					}
					showPopupWindow(pfsc_btn);
					break;
				// Posted by addRoom after storing the join result; an empty result stops before
				// the engine is created, since joinChannel needs its credentials.
				case 12:
					if (roomMap == null || roomMap.isEmpty()) {
						SystemTools.Toast(LiveBroadCastActivity.this, "加入失败,请重试");
					} else {
						initRTCEngineAndStartPreview();
					}
					break;
				// The exit request is a network call, so exitRoom runs on a worker thread; its
				// success posts 150.
				case 120:
					new Thread(new Runnable() {
						public void run() {
							exitRoom();
						}
					}).start();
					break;
				// Student list has arrived from stuList; this also closes the loading dialog
				// opened in onCreate, which case 12 leaves open.
				case 140:
					if(dlg!=null){
						dlg.dismiss();
					}
					initStuView();
					break;
				// Room left: result code 10 goes back to the caller before finishing.
				case 150:
					Intent intent=new Intent();
					LiveBroadCastActivity.this.setResult(10,intent);
					finish();
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//强制全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Without extras roomId keeps its initial value.
		Bundle b=getIntent().getExtras();
		if(b!=null){
			roomId=(String) b.getString("id");
		}
		initView();
		dlg=SystemDialog.initDownloadProcessBar(this, "正在加载...");
		// Both requests run in order on one worker thread, so addRoom posts 12 or -1 before
		// stuList starts its own request.
		new Thread(new Runnable() {
			public void run() {
				addRoom();
				stuList();
			}
		}).start();
	}
	/**
	 * 加入房间
	 */
	public void addRoom(){
		// Body is built by concatenation with roomId unquoted, e.g. id 42 gives {"roomId":42}.
		String json="{\"roomId\":"+roomId+"}";
		Map<String,Object> map=clazz.getResultPost("https://api.school-live.example/api/services/app/LiveVideo/JoinRoom",
				json,accessToken,this);
		// A null reply from the request helper is reported as a network error toast.
		if(map==null){
			Message message=new Message();
			message.what=-1;
			message.obj="网络异常,请重新连接.";
			handler.sendMessage(message);
			return;
		}
		// success is compared as text, so a Boolean true and the string "true" both pass.
		if("true".equals(String.valueOf(map.get("success")))){
			try {
				// Stored before posting 12 so the handler sees it; a result that cannot be cast is
				// caught here and nothing is posted.
				roomMap = (Map<String, Object>) map.get("result");
				handler.sendEmptyMessage(12);
			}catch (Exception e){
			}
		}else{
			// On failure the error object's message text becomes a -1 message for a toast.
			Map<String, Object> temp = (Map<String, Object>) map.get("error");
			Message message=new Message();
			message.obj= SystemTools.filterNull(temp.get("message")+"");
			message.what=-1;
			handler.sendMessage(message);
		}
	}
	/**
	 * 教材列表
	 */
	public void getBook(){
		String h="?roomId="+roomId;
		Map<String,Object> map=clazz.getResultGet("https://api.school-live.example/api/services/app/LiveVideo/GetBook"+h,accessToken,this);
		if(map==null){
			Message message=new Message();
			message.what=-1;
			message.obj="网络异常,请重新连接.";
			handler.sendMessage(message);
			return;
		}
		if("true".equals(String.valueOf(map.get("success")))){
			try {
				// Replaces list with books; message 1 then opens the popup in the mode held by
				// code, which the callers here set to 0.
				list = (List<Map<String,Object>>) map.get("result");
				handler.sendEmptyMessage(1);
			}catch (Exception e){
			}
		}else{
			Map<String, Object> temp = (Map<String, Object>) map.get("error");
			Message message=new Message();
			message.obj= SystemTools.filterNull(temp.get("message")+"");
			message.what=-1;
			handler.sendMessage(message);
		}
	}
	/**
	 * 学生列表
	 */
	public void stuList(){
		String h="?roomId="+roomId;
		Logger.d("live","roomid:"+roomId);
		Map<String,Object> map=clazz.getResultGet("https://api.school-live.example/api/services/app/LiveVideo/GetRoomUserList"+h,accessToken,this);
		if(map==null){
			Message message=new Message();
			message.what=-1;
			message.obj="网络异常,请重新连接.";
			handler.sendMessage(message);
			return;
		}
		if("true".equals(String.valueOf(map.get("success")))){
			try {
				// Case 140 in the handler rebuilds the student row from this list.
				userList = (List<Map<String,Object>>) map.get("result");
				handler.sendEmptyMessage(140);
			}catch (Exception e){
			}
		}else{
			Map<String, Object> temp = (Map<String, Object>) map.get("error");
			Message message=new Message();
			message.obj= SystemTools.filterNull(temp.get("message")+"");
			message.what=-1;
			handler.sendMessage(message);
		}
	}
	/**
	 * 课时
	 */
	public void chapter(String bookId){
		// Keyword and Sorting are inserted as they stand; with bookId 7 and page 0 the rest reads
		// BookId=7&...&SkipCount=0&MaxResultCount=20.
		String url="Keyword="+Keyword+"&BookId="+bookId+"&Sorting="+Sorting+"&SkipCount="+page+"&MaxResultCount=20";
		Map<String,Object> map=clazz.getResultGet("https://api.school-live.example/api/services/app/Lesson/GetAll?"+url,accessToken,this);
		if(map==null){
			Message message=new Message();
			message.what=-1;
			message.obj="网络异常,请重新连接.";
			handler.sendMessage(message);
			return;
		}
		if("true".equals(String.valueOf(map.get("success")))){
			try {
				// The local map is reused for the paged result, and its items list replaces list.
				map=(Map<String,Object>) map.get("result");
				list=(List<Map<String, Object>>) map.get("items");
				handler.sendEmptyMessage(1);
			}catch (Exception e){

			}
		}else{
			Map<String, Object> temp = (Map<String, Object>) map.get("error");
			Message message=new Message();
			message.obj= SystemTools.filterNull(temp.get("message")+"");
			message.what=-1;
			handler.sendMessage(message);
		}
	}
	/**
	 * 显示学生列表
	 */
	public void initStuView(){
		// Clearing first keeps a repeated 140 message from duplicating rows.
		if(stu_linear!=null){
			stu_linear.removeAllViews();
		}
		// A null or empty list leaves the row empty.
		if(userList!=null&&!userList.isEmpty()){
			for (Map<String,Object> item:userList){
				View itemView = getLayoutInflater().inflate(R.layout.sel_stu_item, null);
				// This holds the avatar URL passed to the image loader, while the label shows
				// surname.
				String userName=SystemTools.filterNull(item.get("avatarUrl")+"");
				LinearLayout stu_liner=(LinearLayout)itemView.findViewById(R.id.stu_liner);
				TextView name=(TextView)itemView.findViewById(R.id.name);
				ImageView imageView=(ImageView)itemView.findViewById(R.id.head_img);
				name.setText(item.get("surname")+"");
				Utils.showImagetRans(this,userName,20,imageView);
				// Tapping a row anchors a popup at that row's inner layout.
				itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showStuWindow(stu_liner);
					}
				});
				stu_linear.addView(itemView);
			}
		}
	}
	/**
	 * Drop-down popup below the tapped student; on platforms before API 19 it is not shown, as the
	 * gravity overload of showAsDropDown needs that level.
	 */
	private void showStuWindow(View parent){
		View contentView= LayoutInflater.from(this).inflate(R.layout.pop_stu_view, null);// 引用我们定义的布局
		contentView.setBackgroundColor(EasyHttp.getContext().getResources().getColor(R.color.tst_colot));
		PopupWindow popupWindow=new PopupWindow(contentView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);// 获取焦点,否则无法点击
		if(Build.VERSION.SDK_INT >= 19)
			popupWindow.showAsDropDown(parent, -30, 0, Gravity.BOTTOM);
		popupWindow.update();
	}
	/**
	 * 按钮点击事件
	 * @param v
	 */
	public void clickBtn(View v){
		switch (v.getId()){
			case R.id.back_pre:
				finish();
				break;
			case R.id.cancel_btn:
				SystemDialog.showCanCelLiveDialog(LiveBroadCastActivity.this ,handler,"确认要退出直播间吗?","");
				break;
			case R.id.jtqh:
				// The engine exists only after the room join succeeded, so a camera switch before
				// that is ignored.
				if (mSolneRel != null) {
					mSolneRel.switchCamera();
				}
				break;
			case R.id.pfsc_btn:
				// Reset to book mode so the next popup shows the book grid rather than chapters.
				code=0;
				dlg=SystemDialog.initDownloadProcessBar(this, "正在加载...");
				new Thread(new Runnable() {
					public void run() {
						getBook();
					}
				}).start();
				break;
			case R.id.gl_btn:
				Bundle b=new Bundle();
				b.putString("id",roomId);
				// Opens the student selection screen for this room with request code 10.
				interceptor.startActivityForResult(LiveBroadCastActivity.this,StudentSelectActivity.class,b,10);
				break;
			case R.id.yykz_btn:
			    showReadWindow(yykz_btn);
				break;
		}
	}
	/**
	 * 退出房间
	 */
	public void exitRoom(){
		String url="https://api.school-live.example/api/services/app/Message/ExitConnect";
		if("Teacher".equals(schoolPosition)){
			url="https://api.school-live.example/api/services/app/LiveVideo/FinishLiveRoom";
		}
		String json="{\"roomId\":"+roomId+"}";
		Map<String,Object> map=clazz.getResultPost(url,json,accessToken,this);
		if(map==null){
			Message message=new Message();
			message.what=-1;
			message.obj="网络异常,请重新连接.";
			handler.sendMessage(message);
			return;
		}
		if("true".equals(String.valueOf(map.get("success")))){
			try {
				handler.sendEmptyMessage(150);
			}catch (Exception e){
			}
		}else{
			Map<String, Object> temp = (Map<String, Object>) map.get("error");
			Message message=new Message();
			message.obj= SystemTools.filterNull(temp.get("message")+"");
			message.what=-1;
			handler.sendMessage(message);
		}
	}
	/**
	 * Adapter for the book or chapter grid, rebuilt each time the popup opens.
	 */
	private CategoryShowAdapter categoryAdapter=null;						//课程布局
	/**
	 * Popup mode: 0 lists books, 1 lists chapters. Trace: the materials button sets 0 and loads
	 * books; tapping a book sets 1 and loads its chapters; tapping a chapter sets it back to 0.
	 */
	private int code=0;
	/**
	 * Last visibility of zj_img1 in the audio popup, -1 until the first toggle; used to restore
	 * the icons when that popup is built again.
	 */
	private int zjState=-1;
	/**
	 * Holds only the most recently built popup; the course and audio popups both assign it, and
	 * showUp positions whichever is current.
	 */
	private PopupWindow mPopupWindow=null;
	/**
	 * 上拉提示框(课程查阅)
	 */
	private void showPopupWindow(View parent) {
		View contentView=LayoutInflater.from(this).inflate(R.layout.pop_mater_list, null);// 引用我们定义的布局
		contentView.setBackgroundColor(EasyHttp.getContext().getResources().getColor(R.color.tst_colot));
		mPopupWindow=new PopupWindow(contentView);
		ImageView bark_pro=(ImageView)contentView.findViewById(R.id.bark_pro);
		LinearLayout mater_linear=(LinearLayout)contentView.findViewById(R.id.mater_linear);
		LinearLayout chapter_linear=(LinearLayout)contentView.findViewById(R.id.chapter_linear);
		LinearLayout chapter_show=(LinearLayout)contentView.findViewById(R.id.chapter_show);
		LinearLayout mater_show=(LinearLayout)contentView.findViewById(R.id.mater_show);
		// With no items no grid is added, but the popup still opens with its back control.
		if(list!=null&&!list.isEmpty()){
			LayoutInflater layoutInflater = getLayoutInflater();
			MyGridView gridView=new MyGridView(this);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			categoryAdapter=new CategoryShowAdapter(this ,layoutInflater,list);
			gridView.setAdapter(categoryAdapter);
			gridView.setNumColumns(3);
			gridView.setHorizontalSpacing(20);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each grid item is a map; its id is sent as the book id in book mode.
					Map<String,Object> map=(Map<String, Object>) parent.getItemAtPosition(position);
					String cid=map.get("id")+"";
					// In book mode the tap fetches that book's chapters and switches mode before
					// the request returns; in chapter mode it resets to book mode and only shows a
					// toast.
					if(code==0){
						dlg=SystemDialog.initDownloadProcessBar(LiveBroadCastActivity.this, "正在加载...");
						new Thread(new Runnable() {
							public void run() {
								chapter(cid);
							}
						}).start();
						code=1;
					}else{
						code=0;
						SystemTools.Toast(LiveBroadCastActivity.this, "开始直播...");
					}
					// This popup closes; a chapter result opens a new one through message 1.
					mPopupWindow.dismiss();
				}
			});
			gridView.setOnTouchListener(new MyGridView.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					// Returning true for ACTION_MOVE consumes drag events so the grid does not
					// scroll, while taps still reach the item listener.
					return ev.getAction() == MotionEvent.ACTION_MOVE;
				}
			});
			// code picks which section is visible and which container receives the grid.
			if(code==0){
				mater_show.setVisibility(View.VISIBLE);
				chapter_show.setVisibility(View.GONE);
				mater_linear.addView(gridView);
			}else{
				mater_show.setVisibility(View.GONE);
				chapter_show.setVisibility(View.VISIBLE);
				chapter_linear.addView(gridView);
			}
		}
		// Back control returns to the book list: mode 0, reload books, close this popup.
		bark_pro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				code=0;
				dlg=SystemDialog.initDownloadProcessBar(LiveBroadCastActivity.this, "正在加载...");
				new Thread(new Runnable() {
					public void run() {
						getBook();
					}
				}).start();
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setAnimationStyle(R.style.main_menu_animStyle);// 设置动画
		// Width copies left_linear's current width, so that view must already be laid out.
		mPopupWindow.setWidth(left_linear.getWidth());
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);// 获取焦点,否则无法点击
		showUp(contentView,parent,0);
		mPopupWindow.update();
	}
	/**
	 * 上拉提示框(语音操作)
	 */
	private void showReadWindow(View parent){
		View contentView= LayoutInflater.from(this).inflate(R.layout.pop_read_view, null);// 引用我们定义的布局
		contentView.setBackgroundColor(EasyHttp.getContext().getResources().getColor(R.color.tst_colot));
		mPopupWindow=new PopupWindow(contentView);
		// Restores icons from the last toggle, keeping zj_img2 the opposite of zj_img1.
		if(zjState!=-1){
			contentView.findViewById(R.id.zj_img1).setVisibility(zjState);
			contentView.findViewById(R.id.zj_img2).setVisibility(zjState==View.VISIBLE?View.GONE:View.VISIBLE);
		}
		LinearLayout zj_btn=(LinearLayout)contentView.findViewById(R.id.zj_btn);
		zj_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// contentView is passed so the toggle can flip this popup's own icons.
				onLocalAudioMuteClicked("",contentView);
			}
		});
		mPopupWindow.setAnimationStyle(R.style.main_menu_animStyle);// 设置动画
		// Fixed 300 px width; showUp places it 200 px from the left edge.
		mPopupWindow.setWidth(300);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);// 获取焦点,否则无法点击
		showUp(contentView,parent,200);
		mPopupWindow.update();
	}
	/**
	 * 向上展示
	 */
	private void showUp(View contentView,View parent,int w){
		// measure(0, 0) passes unspecified specs, giving the content's natural height before it is
		// shown.
		contentView.measure(0, 0);
		int measuredHeight = contentView.getMeasuredHeight();
		int[] position = new int[2];
		parent.getLocationOnScreen(position);
		// The popup's top sits measuredHeight above the anchor's top, moved down 30 px; e.g.
		// anchor at y 1000 and height 400 gives y 630.
		mPopupWindow.showAtLocation(parent,Gravity.NO_GRAVITY, w, position[1] - measuredHeight + 30);
	}
	/**
	 * Sets up the horizontal list of remote users; it runs in onCreate, before any engine exists
	 * to call back into mUserListAdapter.
	 */
	private void initView() {
		mUserListAdapter = new ChartUserAdapter();
		RecyclerView chart_content_userlist = (RecyclerView) findViewById(R.id.chart_content_userlist);
		chart_content_userlist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		chart_content_userlist.addItemDecoration(new BaseRecyclerViewAdapter.DividerGridItemDecoration(getResources().getDrawable(R.drawable.chart_content_userlist_item_divider)));
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		// No change animation, so repeated updateData calls for the same user redraw in place.
		itemAnimator.setSupportsChangeAnimations(false);
		chart_content_userlist.setItemAnimator(itemAnimator);
		chart_content_userlist.setAdapter(mUserListAdapter);
		mUserListAdapter.setOnSubConfigChangeListener(mOnSubConfigChangeListener);
	}
	/**
	 * Creates the engine once; a later 12 message finds mSolneRel set and does nothing. Listeners
	 * are attached before joining so join and user callbacks reach them, and the local canvas is
	 * set before preview starts.
	 */
	private void initRTCEngineAndStartPreview() {
			AliRtcEngine.setH5CompatibleMode(0);
			if (mSolneRel == null) {
				mSolneRel = AliRtcEngine.getInstance(getApplicationContext());
				mSolneRel.setRtcEngineEventListener(mEventListener);
				mSolneRel.setRtcEngineNotify(mEngineNotify);
				initLocalView();
				startPreview();
				joinChannel();
			}
	}
	/**
	 * The null check covers calls before the engine exists; engine exceptions are only printed.
	 */
	private void startPreview() {

		AliRtcEngine manager = mSolneRel;
		if (manager == null) {
			return;
		}
		try {
			mSolneRel.enableHighDefinitionPreview(true);
			mSolneRel.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Local camera canvas, kept after initLocalView configures it.
	 */
	AliRtcEngine.AliVideoCanvas canvas;
	private void initLocalView() {
		canvas = new AliRtcEngine.AliVideoCanvas();
		// Translucent, top-most surface so the preview draws above the activity window.
		mLocalView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mLocalView.setZOrderOnTop(true);
		mLocalView.setZOrderMediaOverlay(true);
		canvas.view = mLocalView;
		canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
		mSolneRel.setLocalViewConfig(canvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
	}

	//收到join回调认为加入频道的结果
	private void joinChannel(){
		AliRtcEngine engine = mSolneRel;
		if (engine == null) {
			return;
		}
		//房间加入没有退出的情况先退出房间，才能进行下一次的房间加入
		if (engine.isInCall()) {
			mSolneRel.leaveChannel();
		}
		AliRtcAuthInfo userInfo = new AliRtcAuthInfo();
		// Credentials come from the join result; each value is turned to text by concatenation, so
		// a missing key becomes the text "null".
		userInfo.setConferenceId(""+roomMap.get("channelId"));
		userInfo.setAppid(""+roomMap.get("appId"));
		userInfo.setToken(""+roomMap.get("token"));
		userInfo.setNonce(""+roomMap.get("nonce"));
		userInfo.setUserId(""+roomMap.get("userId"));
		// Server list is copied into an array sized to match.
		List<String> data=(List<String>)roomMap.get("gslbs");
		String[] arr=new String[data.size()];
		data.toArray(arr);
		userInfo.setGslb(arr);
		// Timestamp must be the text of a whole number, or parseLong throws NumberFormatException.
		userInfo.setTimestamp(Long.parseLong(""+roomMap.get("timestamp")));
		// 设置分辨率
		engine.setVideoProfile(AliRtcEngine.AliRtcVideoProfile.AliRTCSDK_Video_Profile_720_960P_30, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth);
		//为[自动订阅]
		engine.setAutoPublishSubscribe(true, true);//true: 表示自动发布和自动订阅全部远端成员
		AliRtcAuthInfo info = userInfo;
		try {
			// An exception thrown here is shown as a toast; the join outcome itself arrives in
			// onJoinChannelResult.
			engine.joinChannel(info, "MANE");
		}catch (Exception e){
			SystemTools.Toast(this ,e.getMessage());
		}
	}
	/**
	 * Adds a user who came online to the list on the UI thread; a user the engine no longer knows
	 * is skipped.
	 */
	private void addRemoteUser(String uid){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSolneRel == null) {
					return;
				}
				AliRtcRemoteUserInfo userInfo = mSolneRel.getUserInfo(uid);
				if (userInfo != null) {
					mUserListAdapter.updateData(convertRemoteUserToUserData(userInfo), true);
				}
			}
		});
	}

	/**
	 * Removes the user's entry by id on the UI thread.
	 */
	private void removeRemoteUser(String uid){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mUserListAdapter.removeData(uid, true);
			}
		});
	}

	/**
	 * Rebinds a remote user's video surfaces to the tracks now available, then updates the list.
	 * Trace: camera reuses or creates the camera canvas, drops the screen one and binds it; both
	 * binds both; no track clears both surfaces without calling the engine; any other value
	 * returns before the list update.
	 */
	private void updateRemoteDisplay(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSolneRel == null) {
					return;
				}
				AliRtcRemoteUserInfo remoteUser = mSolneRel.getUserInfo(uid);
				if (remoteUser == null) {
					return;
				}

				AliRtcEngine.AliVideoCanvas cameraCanvas = remoteUser.getCameraCanvas();
				AliRtcEngine.AliVideoCanvas screenCanvas = remoteUser.getScreenCanvas();
				if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
					cameraCanvas = null;
					screenCanvas = null;
				} else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
					cameraCanvas = createCanvasIfNull(cameraCanvas);
					screenCanvas = null;
					mSolneRel.setRemoteViewConfig(cameraCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
				} else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen){
					cameraCanvas = null;
					screenCanvas = createCanvasIfNull(screenCanvas);
					mSolneRel.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
				} else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth){
					cameraCanvas = createCanvasIfNull(cameraCanvas);
					mSolneRel.setRemoteViewConfig(cameraCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
					screenCanvas = createCanvasIfNull(screenCanvas);
					mSolneRel.setRemoteViewConfig(screenCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
				} else {
					return;
				}

				ChartUserBean data = convertRemoteUserInfo(remoteUser, cameraCanvas, screenCanvas);
				mUserListAdapter.updateData(data, true);
			}
		});
	}

	/**
	 * Keeps an existing canvas unless it lacks a view; a new one gets a fresh top-most surface and
	 * auto render mode.
	 */
	private AliRtcEngine.AliVideoCanvas createCanvasIfNull(AliRtcEngine.AliVideoCanvas canvas){
		if (canvas == null || canvas.view == null) {
			canvas = new AliRtcEngine.AliVideoCanvas();
			SophonSurfaceView surfaceView = new SophonSurfaceView(LiveBroadCastActivity.this);
			surfaceView.setZOrderOnTop(true);
			surfaceView.setZOrderMediaOverlay(true);
			canvas.view = surfaceView;
			canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
		}
		return canvas;
	}

	/**
	 * Builds or reuses the entry for a user who just came online, setting id and display name and
	 * clearing both flip flags; surfaces are left as they are.
	 */
	private ChartUserBean convertRemoteUserToUserData(AliRtcRemoteUserInfo remoteUser) {

		String userId = remoteUser.getUserID();
		ChartUserBean userData = mUserListAdapter.createDataIfNull(userId);
		userData.mUserId = userId;
		userData.mUserName = remoteUser.getDisplayName();
		userData.mIsCameraFlip = false;
		userData.mIsScreenFlip = false;

		return userData;
	}

	/**
	 * Same entry update with surfaces; a flip flag is true only when its canvas exists and
	 * mirroring is fully enabled.
	 */
	private ChartUserBean convertRemoteUserInfo(AliRtcRemoteUserInfo remoteUser, AliRtcEngine.AliVideoCanvas cameraCanvas, AliRtcEngine.AliVideoCanvas screenCanvas){
		String userId = remoteUser.getUserID();
		ChartUserBean userData = mUserListAdapter.createDataIfNull(userId);
		userData.mUserId = remoteUser.getUserID();
		userData.mUserName = remoteUser.getDisplayName();
		userData.mCameraSurface = cameraCanvas != null ? cameraCanvas.view : null;
		userData.mIsCameraFlip = cameraCanvas != null && cameraCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled;
		userData.mScreenSurface = screenCanvas != null ? screenCanvas.view : null;
		userData.mIsScreenFlip = screenCanvas != null && screenCanvas.mirrorMode == AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled;
		return userData;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaves the channel before the engine is destroyed.
		if (mSolneRel != null) {
			mSolneRel.leaveChannel();
			mSolneRel.destroy();
		}
	}

	/**
	 * Assigned in initRTCEngineAndStartPreview and null until the room join succeeded, hence the
	 * null checks in most callers.
	 */
	private AliRtcEngine mSolneRel = null;

	/**
	 * Engine event callbacks; subscription changes go through updateRemoteDisplay and errors
	 * through processOccurError.
	 */
	private AliRtcEngineEventListener mEventListener = new AliRtcEngineEventListener() {

		@Override
		public void onJoinChannelResult(int result) {
			// Toasts run on the UI thread; result 0 reports success, any other value is shown as
			// the code.
			runOnUiThread(()->{
				if (result == 0) {
					SystemTools.Toast(LiveBroadCastActivity.this ,"加入频道成功");
				} else {
					SystemTools.Toast(LiveBroadCastActivity.this ,"加入频道失败 错误码: " + result);
				}
			});
		}

		@Override
		public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) {
			// Only a successful subscription rebinds; a failed one leaves the entry as it was.
			if (result == 0) {
				updateRemoteDisplay(uid, audioTrack, videoTrack);
			}
		}

		@Override
		public void onUnsubscribeResult(int result, String uid) {
			// An unsubscribe clears both surfaces whatever its result.
			updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
		}

		@Override
		public void onOccurError(int error) {
			processOccurError(error);
		}
	};


	/**
	 * Presence and publishing notices: online adds, offline removes, unpublish clears surfaces,
	 * available tracks rebind.
	 */
	private AliRtcEngineNotify mEngineNotify = new AliRtcEngineNotify(){

		@Override
		public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
			updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
		}

		@Override
		public void onRemoteUserOnLineNotify(String uid) {
			addRemoteUser(uid);
		}

		@Override
		public void onRemoteUserOffLineNotify(String uid) {
			removeRemoteUser(uid);
		}

		@Override
		public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
			updateRemoteDisplay(uid, audioTrack, videoTrack);

		}
	};

	/**
	 * Toggles the icons in the given audio popup and yy_img together, then records the state.
	 * Trace: zj_img1 visible becomes hidden, yy_img gets gb_btn and muteRemoteAudioPlaying gets
	 * false; otherwise the reverse with true.
	 */
	@SuppressLint("WrongConstant")
	public void onLocalAudioMuteClicked(String btn,View contentView) {
		// Until the engine exists nothing changes, icons included.
		if (mSolneRel == null) {
			return;
		}
		ImageView zj1=contentView.findViewById(R.id.zj_img1);
		ImageView zj2=contentView.findViewById(R.id.zj_img2);
		if(zj1.getVisibility()==View.VISIBLE){
			zj1.setVisibility(View.GONE);
			zj2.setVisibility(View.VISIBLE);
			yy_img.setImageResource(R.drawable.gb_btn);
			mSolneRel.muteRemoteAudioPlaying(userId,false);
		}else{
			zj1.setVisibility(View.VISIBLE);
			zj2.setVisibility(View.GONE);
			yy_img.setImageResource(R.drawable.yy_btn);
			mSolneRel.muteRemoteAudioPlaying(userId,true);
		}
		// Saved so showReadWindow can restore these icons next time.
		zjState=zj1.getVisibility();
	}

	/**
	 * Only the two listed codes end the session through a dialog; every other error is ignored.
	 */
	private void processOccurError(int error) {
		switch (error) {
			case 16908812:
			case 33620229:
				noSessionExit(error);
				break;
			default:
		}
	}

	private void noSessionExit(int error) {
		// Built on the UI thread; OK dismisses the dialog and runs back handling.
		runOnUiThread(() -> {
			new AlertDialog.Builder(this)
					.setTitle("ErrorCode : " + error)
					.setMessage("发生错误，请退出房间")
					.setPositiveButton("确定", (di, which) -> {
						di.dismiss();
						onBackPressed();
					}).create().show();
		});
	}

	/**
	 * Keys requested from the engine when a user's video stats are shown.
	 */
	public static final String[] VIDEO_INFO_KEYS = new String[]{"Width", "Height", "FPS", "LossRate"};

	private ChartUserAdapter mUserListAdapter;

	/**
	 * Callbacks from list items: flip mirrors a user's camera or screen view, show-info toasts its
	 * stats.
	 */
	private ChartUserAdapter.OnSubConfigChangeListener mOnSubConfigChangeListener
			= new ChartUserAdapter.OnSubConfigChangeListener() {
		@Override
		public void onFlipView(String userId, int trackType, boolean isFlip) {

			AliRtcRemoteUserInfo remoteUser = mSolneRel.getUserInfo(userId);

			// A user the engine no longer knows makes both cases do nothing.
			switch (trackType) {
				case CAMERA:
					if (remoteUser != null) {
						AliRtcEngine.AliVideoCanvas cameraCanvas = remoteUser.getCameraCanvas();
						if (cameraCanvas != null) {
							// The mirror mode is set on the canvas and reapplied with
							// setRemoteViewConfig so the engine uses it.
							cameraCanvas.mirrorMode = isFlip
									? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled
									: AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
							mSolneRel.setRemoteViewConfig(cameraCanvas, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
						}
					}
					break;
				case SCREEN:
					if (remoteUser != null) {
						AliRtcEngine.AliVideoCanvas screenCanvas = remoteUser.getScreenCanvas();
						if (screenCanvas != null) {
							screenCanvas.mirrorMode = isFlip
									? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled
									: AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
							mSolneRel.setRemoteViewConfig(screenCanvas, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
						}
					}

					break;
				default:
					break;
			}
		}

		@Override
		public void onShowVideoInfo(String userId, int trackType) {
			// A track type other than CAMERA or SCREEN queries with no video track.
			AliRtcEngine.AliRtcVideoTrack videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
			if (trackType == CAMERA) {
				videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
			} else if (trackType == SCREEN) {
				videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
			}

			if (mSolneRel != null) {
				String videoInfo = mSolneRel.getMediaInfoWithUserId(userId, videoTrack, VIDEO_INFO_KEYS);
				Toast.makeText(LiveBroadCastActivity.this, videoInfo, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Track type codes shared with the list adapter's callbacks.
	 */
	public static final int CAMERA = 1001;
	public static final int SCREEN = 1002;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit confirmation instead of being passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SystemDialog.showCanCelLiveDialog(LiveBroadCastActivity.this ,handler,"确认要退出直播间吗?","");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getLayoutId() {
		return R.layout.live_broad_cast;
	}
}
