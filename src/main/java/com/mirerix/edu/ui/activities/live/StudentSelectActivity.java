/*
 * Lists the users of the room whose id arrives in the "id" extra, loading them on a worker thread
 * and drawing them in a 10-column grid. Tapping a user toggles that user's id in presentUserIdList
 * and also notifies the adapter of the tapped position. Results reach the UI through the handler.
 * Message 1 builds the grid; message -1 shows a token dialog when the message is exactly "error"
 * and a toast otherwise. Both codes dismiss the loading dialog first.
 */
package com.mirerix.edu.ui.activities.live;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.SelectUserShowAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentSelectActivity extends BaseActivity {
    @ViewInject(R.id.student_linear)
    private LinearLayout student_linear;
    @ViewInject(R.id.title)
    private TextView title;
    private AlertDialog dlg = null;
    /**
     * Stays empty if there are no extras. If the extras lack "id", Bundle.getString returns null
     * and the URL carries roomId=null.
     */
    private String roomId = "";
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        title.setText("学生选择");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            roomId = b.getString("id");
        }
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                stuList();
            }
        }).start();
    }

    /**
     * GETs the room's users and replaces list. Every outcome except a swallowed cast failure posts
     * 1 or -1, so the loading dialog closes.
     */
    public void stuList() {
        StringBuilder param = new StringBuilder();
        param.append("?").append("roomId=").append(roomId);
        String url = "https://api.eduapp.example/api/services/app/LiveVideo/GetRoomUserList" + param.toString();
        Map<String, Object> s = clazz.getResultGet(url, accessToken, StudentSelectActivity.this);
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

    private SelectUserShowAdapter _adapter = null;
    /**
     * Selected user ids. getSubData adds an id only when it is absent, so the list holds no
     * duplicates.
     */
    private List<String> presentUserIdList = new ArrayList<>();

    /**
     * Rebuilds the grid from scratch and leaves the container empty when there are no users. The
     * adapter is replaced each time.
     */
    public void initView() {
        if (student_linear != null) {
            student_linear.removeAllViews();
        }
        if (list != null && !list.isEmpty()) {
            LayoutInflater inflater = getLayoutInflater();
            final GridView gridView = new MyGridView(this);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            _adapter = new SelectUserShowAdapter(this, inflater, list);
            gridView.setAdapter(_adapter);
            gridView.setNumColumns(10);
            gridView.setHorizontalSpacing(10);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Both the adapter and presentUserIdList are updated from the same tap, so
                    // they change together.
                    _adapter.isVist(position);
                    String userId = String.valueOf(((Map<String, Object>) parent.getItemAtPosition(position)).get("id"));
                    getSubData(userId);
                }
            });
            gridView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.ACTION_MOVE == event.getAction()) {
                        return true;
                    }
                    return false;
                }
            });
            student_linear.addView(gridView);
        }
    }

    /**
     * Toggles the id. For example, [a, b] plus a tap on b gives [a], and a tap on c gives [a, c].
     * The empty-list branch is equivalent to the check, since isHaveList finds nothing in an empty
     * list.
     */
    private void getSubData(String userId) {
        if (presentUserIdList != null && !presentUserIdList.isEmpty()) {
            if (isHaveList(userId)) {
                delHaveList(userId);
            } else {
                presentUserIdList.add(userId);
            }
        } else {
            presentUserIdList.add(userId);
        }
    }

    private boolean isHaveList(String s) {
        for (String s1 : presentUserIdList) {
            if (s1.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list without every copy of s and swaps it in. Removing items during the
     * for-each would throw ConcurrentModificationException.
     */
    private void delHaveList(String s) {
        List<String> lists = new ArrayList<>();
        for (String s1 : presentUserIdList) {
            if (!s1.equals(s)) {
                lists.add(s1);
            }
        }
        presentUserIdList = lists;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    // Only a server message equal to "error" after filterNull opens the token
                    // dialog. Network and other errors are shown as a toast.
                    if ("error".equals(SystemTools.filterNull(msg.obj + ""))) {
                        SystemDialog.showTokenDialog(StudentSelectActivity.this);
                    } else {
                        SystemTools.Toast(StudentSelectActivity.this, msg.obj + "");
                    }
                    break;
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    initView();
                    break;
            }
        }
    };

    /**
     * The only handled id is back_pre, which closes the screen. Other ids are ignored.
     */
    public void clickBtn(View v) {
        switch (v.getId()) {
            case R.id.back_pre:
                finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.student_select;
    }
}
