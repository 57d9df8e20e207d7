/*
 * Shows a live room screen. On creation a worker thread creates a room on the server, keeps its
 * id, then loads that room's user list and draws one avatar-and-name item per user. Every request
 * runs off the UI thread and reports back to the handler by message code: -1 shows an error toast,
 * 1 opens the grid popup, 100 re-reads the room id and 120 redraws the users. The pfsc_btn click
 * loads books into a popup grid, and picking a book loads its lessons into a new popup. The code
 * field records which of these two stages the popup is in. The gl_btn click opens
 * StudentSelectActivity with the room id.
 */
package com.mirerix.edu.ui.activities.live;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.adapter.CategoryShowAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.zhouyou.http.EasyHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveBroadRoomActivity extends BaseActivity {
    @ViewInject(R.id.stu_linear)
    private LinearLayout stu_linear;
    @ViewInject(R.id.pfsc_btn)
    private LinearLayout pfsc_btn;
    private AlertDialog dlg = null;
    /**
     * Holds either books from getBook or lessons from chapter, whichever loaded last, and
     * showPopupWindow builds its grid from it.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Filled by stuList and drawn by initStuView, one row item per entry.
     */
    private List<Map<String, Object>> userList = new ArrayList<>();
    /**
     * The result object of room creation, from which initRooms reads the "id" entry.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Stays empty until room creation succeeds. It then goes into the roomId query parameter of
     * getBook and stuList and is passed to StudentSelectActivity under the key "id".
     */
    String roomId = "";
    @ViewInject(R.id.gl_btn)
    private TextView gl_btn;
    /**
     * Sorting, Keyword and page are never reassigned in this class, so chapter always asks for the
     * first 20 lessons with an empty keyword and empty sorting.
     */
    private String Sorting = "";
    private String Keyword = "";
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        // This dialog stays up until the handler processes the first result message, normally 100
        // from createLive.
        dlg = SystemDialog.initDownloadProcessBar(LiveBroadRoomActivity.this, "正在加载...");
        // createLive and stuList run in this order on one worker thread. createLive assigns roomId,
        // which stuList puts in its URL, before it returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createLive();
                stuList();
            }
        }).start();
    }

    /**
     * POSTs with an empty body to create a room. On success it stores the result and sets roomId
     * synchronously before posting 100, so stuList sees the id. A null response, a failed cast or
     * a false success flag each post -1 with a message for a toast.
     */
    private void createLive() {
        String url = "https://api.eduapp.example/api/services/app/LiveVideo/CreateLiveRoom";
        Map<String, Object> s = clazz.getResultPost(url, "", accessToken, LiveBroadRoomActivity.this);
        if (s == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
        } else {
            // String.valueOf lets both a Boolean true and the string "true" match. A missing flag
            // becomes "null" and takes the error branch.
            if ("true".equals(String.valueOf(s.get("success")))) {
                try {
                    // If "result" is not a map, the cast throws a ClassCastException, which is
                    // caught and reported as a data error.
                    map = (Map<String, Object>) s.get("result");
                    initRooms();
                    handler.sendEmptyMessage(100);
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = -1;
                    message.obj = "数据处理异常.";
                    handler.sendMessage(message);
                }
            } else {
                Map<String, Object> error = (Map<String, Object>) s.get("error");
                Message msg = new Message();
                msg.what = -1;
                // Concatenating with "" turns a missing message into the text "null" before
                // filterNull receives it.
                msg.obj = SystemTools.filterNull(error.get("message") + "");
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the worker thread in createLive, and again on the UI thread through message 100.
     * With no room map, roomId keeps its previous value.
     */
    private void initRooms() {
        if (map != null && !map.isEmpty()) {
            roomId = SystemTools.filterNull(map.get("id") + "");
        }
    }

    /**
     * GETs the book list for roomId and replaces list with it. Message 1 then opens the popup in
     * whatever stage code holds, and every caller sets code to 0 first.
     */
    public void getBook() {
        StringBuilder param = new StringBuilder();
        param.append("?").append("roomId=").append(roomId);
        String url = "https://api.eduapp.example/api/services/app/LiveVideo/GetBook" + param.toString();
        Map<String, Object> s = clazz.getResultGet(url, accessToken, LiveBroadRoomActivity.this);
        if (s == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
        } else {
            if ("true".equals(String.valueOf(s.get("success")))) {
                try {
                    list = (List<Map<String, Object>>) s.get("result");
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {

                }
            } else {
                Map<String, Object> error = (Map<String, Object>) s.get("error");
                Message msg = new Message();
                msg.obj = SystemTools.filterNull(error.get("message") + "");
                msg.what = -1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Differs from the other loaders: a null response or a false success flag posts nothing, so
     * the user area is left as it was.
     */
    public void stuList() {
        StringBuilder param = new StringBuilder();
        param.append("?").append("roomId=").append(roomId);
        String url = "https://api.eduapp.example/api/services/app/LiveVideo/GetRoomUserList" + param.toString();
        Map<String, Object> s = clazz.getResultGet(url, accessToken, LiveBroadRoomActivity.this);
        if (s == null) {
            return;
        } else {
            if ("true".equals(String.valueOf(s.get("success")))) {
                try {
                    userList = (List<Map<String, Object>>) s.get("result");
                    handler.sendEmptyMessage(120);
                } catch (Exception e) {

                }
            }
        }
    }


    /**
     * Builds the lesson query for one book. For example, bookId "7" gives
     * ?Keyword=&BookId=7&Sorting=&SkipCount=0&MaxResultCount=20.
     */
    public void chapter(String bookId) {
        StringBuilder param = new StringBuilder();
        param.append("?").append("Keyword=").append(Keyword).append("&BookId=").append(bookId).append("&Sorting=").append(Sorting).append("&SkipCount=").append(page).append("&MaxResultCount=20");
        String url = "https://api.eduapp.example/api/services/app/Lesson/GetAll" + param.toString();
        Map<String, Object> s = clazz.getResultGet(url, accessToken, LiveBroadRoomActivity.this);
        if (s == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
        } else {
            if ("true".equals(String.valueOf(s.get("success")))) {
                try {
                    Map<String, Object> s1 = (Map<String, Object>) s.get("result");
                    // The result here is a paging object, and only its "items" list replaces list.
                    list = (List<Map<String, Object>>) s1.get("items");
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {

                }
            } else {
                Map<String, Object> error = (Map<String, Object>) s.get("error");
                Message msg = new Message();
                msg.obj = SystemTools.filterNull(error.get("message") + "");
                msg.what = -1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs on the UI thread. Worker threads only post
     * here, and every view change happens in these cases. Each case
     * dismisses only the dialog currently held in dlg.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(LiveBroadRoomActivity.this, msg.obj + "");
                    break;
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    showPopupWindow(pfsc_btn);
                    break;
                case 100:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    initRooms();
                    break;
                case 120:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    initStuView();
                    break;
            }
        }
    };

    /**
     * Clears the container and then inflates one sel_stu_item per user, showing the surname text
     * and the avatarUrl image. A null or empty userList leaves the area empty.
     */
    public void initStuView() {
        if (stu_linear != null) {
            stu_linear.removeAllViews();
        }
        if (userList != null && !userList.isEmpty()) {
            for (Map<String, Object> m : userList
            ) {
                View v = getLayoutInflater().inflate(R.layout.sel_stu_item, null);
                // Unlike the surname below, the avatar URL goes through filterNull before it is
                // handed to the image loader.
                String avatarImg = SystemTools.filterNull(m.get("avatarUrl") + "");
                TextView name = (TextView) v.findViewById(R.id.name);
                ImageView c_img = (ImageView) v.findViewById(R.id.head_img);
                name.setText(m.get("surname") + "");
                Utils.showImagetRans(this, avatarImg, 10, c_img);
                stu_linear.addView(v);
            }

        }
    }


    /**
     * Dispatches on the clicked view's id.
     */
    public void clickBtn(View v) {
        switch (v.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.pfsc_btn:
                // Resets code to book mode so the popup opened by the coming message 1 shows
                // books.
                code = 0;
                dlg = SystemDialog.initDownloadProcessBar(LiveBroadRoomActivity.this, "正在加载...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getBook();
                    }
                }).start();
                break;
            case R.id.gl_btn:
                Bundle b = new Bundle();
                b.putString("id", roomId);
                // The room id goes under the key "id", which StudentSelectActivity reads from its
                // extras. The request code is 10.
                interceptor.startActivityForResult(LiveBroadRoomActivity.this, StudentSelectActivity.class, b, 10);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_broad_cast;
    }

    private CategoryShowAdapter _adapter = null;
    /**
     * Popup stage: 0 means books are shown and a tap loads lessons, 1 means lessons are shown. It
     * returns to 0 on a lesson tap, on the popup's back button or on a pfsc_btn click.
     */
    private int code = 0;

    /**
     * Each call inflates a new popup from pop_mater_list and anchors it under v. With items
     * present, it builds a 3-column grid over list and places it in the book or lesson section
     * according to code. With list null or empty, the popup opens with no grid.
     */
    private void showPopupWindow(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_mater_list, null);
        view.setBackgroundColor(EasyHttp.getContext().getResources().getColor(R.color.white));
        final PopupWindow mPopupWindow = new PopupWindow(view);
        ImageView bark_btn = (ImageView) view.findViewById(R.id.bark_pro);
        LinearLayout mater_linear = (LinearLayout) view.findViewById(R.id.mater_linear);
        LinearLayout chapter_linear = (LinearLayout) view.findViewById(R.id.chapter_linear);
        LinearLayout chapter_show = (LinearLayout) view.findViewById(R.id.chapter_show);
        LinearLayout mater_show = (LinearLayout) view.findViewById(R.id.mater_show);
        if (list != null && !list.isEmpty()) {
            LayoutInflater inflater = getLayoutInflater();
            final GridView gridView = new MyGridView(this);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            _adapter = new CategoryShowAdapter(this, inflater, list);
            gridView.setAdapter(_adapter);
            gridView.setNumColumns(3);
            gridView.setHorizontalSpacing(20);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Reads the tapped item's "id". In the book stage this is the book id handed
                    // to chapter.
                    final String cid = String.valueOf(((Map<String, Object>) adapterView.getItemAtPosition(i)).get("id"));
                    if (LiveBroadRoomActivity.this.code == 0) {
                        dlg = SystemDialog.initDownloadProcessBar(LiveBroadRoomActivity.this, "正在加载...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                chapter(cid);
                            }
                        }).start();
                        // Setting code after the thread starts is still in time. The lesson popup
                        // is built in handleMessage, which runs on this same UI thread only after
                        // this click callback returns.
                        LiveBroadRoomActivity.this.code = 1;
                    } else {
                        // In the lesson stage a tap only shows a toast and resets to the book
                        // stage. No request is made.
                        LiveBroadRoomActivity.this.code = 0;
                        SystemTools.Toast(LiveBroadRoomActivity.this, "开始直播...");
                    }
                    // The popup closes on every tap. A lesson load then opens a fresh popup
                    // through message 1.
                    mPopupWindow.dismiss();
                }
            });
            gridView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming every ACTION_MOVE stops the grid from scrolling on its own. Down
                    // and up events still pass through, so item taps keep working.
                    if (event.ACTION_MOVE == event.getAction()) {
                        return true;
                    }
                    return false;
                }
            });
            // The grid goes into only one of the two sections, and the other section is hidden.
            if (this.code == 0) {
                mater_show.setVisibility(View.VISIBLE);
                chapter_show.setVisibility(View.GONE);
                mater_linear.addView(gridView);
            } else {
                mater_show.setVisibility(View.GONE);
                chapter_show.setVisibility(View.VISIBLE);
                chapter_linear.addView(gridView);
            }

        }
        bark_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this popup and returns to book mode before reloading the books.
                mPopupWindow.dismiss();
                code = 0;
                dlg = SystemDialog.initDownloadProcessBar(LiveBroadRoomActivity.this, "正在加载...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getBook();
                    }
                }).start();
            }
        });
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup receives key events, so the back key dismisses it.
        mPopupWindow.setFocusable(true);
        // The showAsDropDown overload that takes a gravity exists only from API 19. On older
        // versions the popup is built but never shown.
        if (Build.VERSION.SDK_INT >= 19) {
            mPopupWindow.showAsDropDown(v, 0, 0, Gravity.TOP);
        }
        mPopupWindow.update();
    }
}
