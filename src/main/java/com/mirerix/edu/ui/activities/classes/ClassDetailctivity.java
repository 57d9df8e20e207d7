/*
 * Shows the detail screen of one class. onCreate reads classId and a title from the intent extras,
 * shows a loading dialog and starts myclass on a background thread. myclass fetches the class
 * detail and posts message 1 (with the result stored in the map field) or -1 (with an error text)
 * to handler. On the main thread, handler dismisses the dialog and either fills the views through
 * initData, which calls initView1 for students and initView2 for books, or reports the error.
 * Pull-to-refresh, and a child screen returning result code 10, run myclass again.
 */
package com.mirerix.edu.ui.activities.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.activities.homework.AddHomeWorkActivity;
import com.mirerix.edu.ui.activities.meater.LessonListActivity;
import com.mirerix.edu.ui.activities.student.StudentInfoActivity;
import com.mirerix.edu.ui.activities.student.StudentListActivity;
import com.mirerix.edu.ui.adapter.LessonShowAdapter;
import com.mirerix.edu.ui.adapter.StudentShowAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>班级 展示</>
 *
 */
public class ClassDetailctivity extends BaseActivity {
    @ViewInject(R.id.img_view)
	private ImageView img_view;
    @ViewInject(R.id.add_btn)
    private LinearLayout add_btn;
    @ViewInject(R.id.edit_btn)
    private TextView edit_btn;
    @ViewInject(R.id.other_btn)
    private LinearLayout other_btn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.class_name)
    private TextView class_name; //班级名称
	@ViewInject(R.id.yqm)
	private TextView yqm;			// 邀请码
    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.show)
    private LinearLayout show;
    @ViewInject(R.id.stu_linear)
    private LinearLayout stu_linear;
    @ViewInject(R.id.stu_more)
    private LinearLayout stu_more;
    @ViewInject(R.id.mater_linear)
    private LinearLayout mater_linear;
    @ViewInject(R.id.mater_more)
    private LinearLayout mater_more;


	private String classId ="";
	private String className ="";
	private String classCode ="";
	/**
	 * Holds the "result" object of the last successful response. myclass writes it on a background
	 * thread, and initData reads it on the main thread only after message 1 arrives.
	 */
	private Map<String, Object> map=new HashMap<String, Object>();
	/**
	 * titles, desc and photoCoverUrl are cached from the response so the edit button can pass them
	 * on to CreateClassActivity.
	 */
	private String titles="";
	private String desc="";
	private String photoCoverUrl="";

	/**
	 * Set when onRefresh starts a reload and cleared before onRefresh returns, not when the
	 * request finishes.
	 */
	private boolean isRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                if (isRefresh) {
                    return ;
                } else {
                    isRefresh = true;

                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            myclass();
                        }
                    }).start();
                    // The spinner is hidden right after the thread starts; the reload's outcome
                    // shows up later through handler, not through the spinner.
                    swipeLayout.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });
        // Without extras, classId stays "" and the request goes out with an empty classId
        // parameter.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null) {
            classId = bundle.getString("classId");
            className = bundle.getString("title");
        }
        title.setText(className);
        // schoolPosition is inherited from BaseActivity. Only "Teacher" gets the add and edit
        // buttons; for anyone else the swipe layout's margins are reset to zero.
        if("Teacher".equals(schoolPosition)) {
			add_btn.setVisibility(View.VISIBLE);
			edit_btn.setVisibility(View.VISIBLE);
        } else {
            add_btn.setVisibility(View.GONE);
            edit_btn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipeLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            swipeLayout.setLayoutParams(layoutParams);
        }
        // Created before the thread starts so that either handler branch can dismiss it.
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");

		// 异步线程 加载 班级详情
		new Thread(new Runnable(){
			@Override
			public void run() {
				myclass();
			}
		}).start();
	}

	/**
	 * Called only from background threads here, because the GET call blocks. It never touches
	 * views and reports only through handler messages. The success flag is compared as text, so a
	 * Boolean true or the string "true" both pass. If "result" is missing, the cast gives null and
	 * initData then skips rendering. If it is not a map, the ClassCastException is caught and a
	 * parse-error message is sent.
	 */
	public void myclass() {
		String u = "https://api.edu-service.example/api/services/app/Class/GetClassDetail";
		u+= "?classId="+classId;
		Map<String, Object> map = clazz.getResultGet(u,this.accessToken,this);
		if(map==null) {
			Message msg=new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
		} else {
			if("true".equals(String.valueOf(map.get("success")))) {
				try {
					this.map=(Map<String, Object>) map.get("result");
					handler.sendEmptyMessage(1);
				}catch (Exception e) {
					Message msg=new Message();
					msg.obj = "数据解析出错";
					msg.what = -1;
					handler.sendMessage(msg);
				}
			} else {
				Map<String, Object> er=(Map<String, Object>) map.get("error");
				Message msg=new Message();
				msg.obj = SystemTools.filterNull(""+er.get("message"));
				msg.what = -1;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:		// 异步加载成功
                if (dlg != null) {
					dlg.dismiss();
				}

                initData();
				break;

			case -1:
				if (dlg != null) {
                    dlg.dismiss();
                }
                // An error text of exactly "error" opens the token dialog; any other text is shown
                // as a toast.
                if ("error".equals(SystemTools.filterNull(""+msg.obj))) {
                    SystemDialog.showTokenDialog(ClassDetailctivity.this);
                } else {
                    SystemTools.Toast(ClassDetailctivity.this, ""+msg.obj);
                }
				break;
			}
		}
	};
    private AlertDialog dlg = null;


    /**
     * Does nothing when the map is null or empty, so the views keep their earlier state. The top
     * title is replaced by the server's title, while className keeps the intent value that
     * initView1 later passes to StudentInfoActivity.
     */
    private void initData() {
        if (map != null && !map.isEmpty()) {
            show.setVisibility(View.VISIBLE);
            titles = SystemTools.filterNull("" + map.get("title"));
            class_name.setText(titles);
            title.setText(titles);
            desc = SystemTools.filterNull("" + map.get("desc"));
            photoCoverUrl = SystemTools.filterNull("" + map.get("photoCoverUrl"));
            Utils.showImages(this, photoCoverUrl, img_view);
            String inviteCode = SystemTools.filterNull("" + map.get("inviteCode"));
            yqm.setText("邀请码:" + inviteCode);
            List<Map<String, Object>> studentProfileDtoList = (List<Map<String, Object>>) map.get("studentProfileDtoList");
            initView1(studentProfileDtoList);
            List<Map<String, Object>> bookList = (List<Map<String, Object>>) map.get("bookList");
			initView2(bookList);
        }
    }

	/**
	 * Clears the container before adding, so repeated loads do not stack grids. For example, 5
	 * students show items 0, 1 and 2, while 2 students show both. A tap reads userFk.id from the
	 * tapped entry and opens StudentInfoActivity with that id, the intent title and classId.
	 */
	public void initView1(List<Map<String, Object>> items) {
		if(stu_linear!=null) {
			stu_linear.removeAllViews();
        }
		if(items!=null && !items.isEmpty()) {
            List<Map<String, Object>> lis = new ArrayList<>();
            if (items.size() > 3) {
                lis.add(items.get(0));
                lis.add(items.get(1));
                lis.add(items.get(2));
            } else {
                lis.addAll(items);
            }

			LayoutInflater inflater = getLayoutInflater();
	        MyGridView mat_grid = new MyGridView(this);
			mat_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			StudentShowAdapter adapter=new StudentShowAdapter(this,inflater,lis,"");
			mat_grid.setAdapter(adapter);
            mat_grid.setNumColumns(1);
            mat_grid.setHorizontalSpacing(20);
            mat_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					Map<String, Object> map = (Map<String, Object>) adapterView.getItemAtPosition(i);
					Map<String, Object> userFk = (Map<String, Object>) map.get("userFk");
					String stuId = String.valueOf(userFk.get("id"));
					Bundle bundle = new Bundle();
					bundle.putString("id", stuId);
					bundle.putString("cname", className);
					bundle.putString("classId", classId);
					interceptor.startActivityNotFinishCurrent(ClassDetailctivity.this, StudentInfoActivity.class, bundle);
				}
			});
			StudentShowAdapter.setVst(1);
            stu_linear.addView(mat_grid);
        }
	}

	/**
	 * Clears the container, then shows every book in a two-column grid. A tap opens
	 * LessonListActivity with the book's id and title, using request code 10.
	 */
	public void initView2(List<Map<String, Object>> items) {
		if(mater_linear!=null) {
			mater_linear.removeAllViews();
        }
		if(items!=null && !items.isEmpty()) {
			LayoutInflater inflater = getLayoutInflater();
	        MyGridView mat_grid = new MyGridView(this);
	        mat_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	        LessonShowAdapter adapter=new LessonShowAdapter(this,inflater,items, 2);
			mat_grid.setAdapter(adapter);
	        mat_grid.setNumColumns(2);
	        mat_grid.setHorizontalSpacing(20);
	        mat_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					Map<String, Object> map = (Map<String, Object>) adapterView.getItemAtPosition(i);
					String id = String.valueOf(map.get("id"));
					String title = String.valueOf(map.get("title"));
					Bundle b = new Bundle();
					b.putString("id", id);
					b.putString("title", title);
					interceptor.startActivityForResult(ClassDetailctivity.this, LessonListActivity.class, b,10);
				}
			});
			// Consuming ACTION_MOVE keeps the grid from handling drags itself. Other events return
			// false, so taps still reach the item click listener.
			mat_grid.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if(MotionEvent.ACTION_MOVE == event.getAction()){//如果是滑动
						return true;//不处理滑动
					}
					return false;
				}
			});
            mater_linear.addView(mat_grid);
        }
	}

	/**
	 * Each child screen is started with request code 10, which onActivityResult uses to decide
	 * whether to reload.
	 */
	public void clickBtn(View v) {
		switch (v.getId()) {
		case R.id.back_pre:
			finish();
			break;

		case R.id.add_btn:		// 创建作业
            Bundle bundle2 = new Bundle();
            bundle2.putString("classId", classId);
            interceptor.startActivityForResult(this, AddHomeWorkActivity.class, bundle2,10);
			break;

		case R.id.edit_btn:			// 编辑
            Bundle bundle1 = new Bundle();
            bundle1.putString("classId", classId);
            bundle1.putString("titles", titles);
            bundle1.putString("desc", desc);
            bundle1.putString("photoCoverUrl", photoCoverUrl);
            interceptor.startActivityForResult(this, CreateClassActivity.class, bundle1, 10);
			break;

		case R.id.stu_more:
            Bundle bundle = new Bundle();
            bundle.putString("classId", classId);
            interceptor.startActivityForResult(this, StudentListActivity.class, bundle,10);
            break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the child screen also set result code 10; other results leave the
        // displayed data unchanged.
        if(requestCode == 10 && resultCode == 10) {
            new Thread(new Runnable(){
                @Override
                public void run() {
                    myclass();
                }
            }).start();
        }
	}

	@Override
	public int getLayoutId() {
		return R.layout.my_class_detail;
	}


}
