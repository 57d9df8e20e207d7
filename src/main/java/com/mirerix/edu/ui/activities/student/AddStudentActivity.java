/*
 * Lets a user search for a student account by keyword, choose a class, and then either attach the
 * found student to that class or invite the searched phone number to it. Each network call (class
 * list, user search, class assignment, invite) runs on its own background thread and reports back
 * through the shared handler by message code. The codes are -1 for an error, 10 for the class
 * list, 1 for search results, 100 for a finished assignment, 120 to start an invite and 130 for a
 * finished invite. The handler dismisses the loading dialog and rebuilds the grids on the UI
 * thread. Selection state lives in classId and stuId: grid taps overwrite them, and the save and
 * invite requests read them.
 */
package com.mirerix.edu.ui.activities.student;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.ClassShowAdapter;
import com.mirerix.edu.ui.adapter.StudentShowsAdapter;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.SodukuGridView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 邀请学生
 * */
public class AddStudentActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.show)
    private LinearLayout show;
    @ViewInject(R.id.stucent_linear)
    private LinearLayout stucent_linear;
    @ViewInject(R.id.stucent_con)
    private LinearLayout stucent_con;
    @ViewInject(R.id.name_edit)
    private EditText name_edit;
    @ViewInject(R.id.class_linear)
    private LinearLayout class_linear;
    @ViewInject(R.id.bj_title)
    private TextView bj_title;
    @ViewInject(R.id.class_show)
    private LinearLayout class_show;
    @ViewInject(R.id.sear_show)
    private LinearLayout sear_show;
    @ViewInject(R.id.edit_show)
    private LinearLayout edit_show;
    /**
     * Holds the current progress dialog. Each new request replaces it, and every handler branch
     * dismisses it before acting, so only the most recent dialog is closed.
     */
    private AlertDialog dlg = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("添加学生");
        // Extras are optional. Without them, stuCode and classId keep their empty defaults, so the
        // class picker is shown and a class must be chosen before saving.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            stuCode = b.getString("code");
            classId = b.getString("classId");
        }
        // A stuCode of "1" hides the class picker. Save then skips the class check, and classId
        // keeps whatever value the intent supplied.
        if ("1".equals(stuCode)){
            class_show.setVisibility(View.GONE);
        }else {
            class_show.setVisibility(View.VISIBLE);
        }
        // Puts a placeholder in the student area before any search; initViews later clears it with
        // removeAllViews.
        setViewNoData();
        // This dialog stays up until myclass reports back to the handler.
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        initDataEvent();

    }

    /**
     * Network calls block, so the class list is fetched off the UI thread, and its results return
     * only through handler messages.
     */
    private void initDataEvent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                myclass();
            }
        }).start();
    }

    /**
     * list holds the search result rows, each read for its "id". getData replaces it, while the
     * separate lists field holds the class rows.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private ClassShowAdapter _adapter = null;
    private StudentShowsAdapter _adapters = null;// 适配器
    /**
     * Starts empty. The save and invite paths treat an empty or null value as no class chosen.
     */
    private String classId = "";
    /**
     * Stays empty until a student row is tapped, and save refuses to proceed while it is empty.
     */
    private String stuId = "";
    /**
     * Runs on a worker thread. A null response becomes a -1 message with the network error text. A
     * success of "true" stores the result in lists and posts 10 so initView builds the class grid.
     * Any other value posts -1 carrying the response's error message.
     */
    public void myclass() {
        Map<String, Object> map = clazz.getResultPost(
                "https://api.school-app.example/api/services/app/Class/MyClasses", "",
                accessToken, this);
        if (map == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
            return;
        }
        // String.valueOf turns a missing key into "null" and a Boolean into "true" or "false", so
        // only a literal true passes.
        String success = String.valueOf(map.get("success"));
        if ("true".equals(success)) {
            try {
               // Assigned on the worker thread but read only in initView, which the handler runs
               // after the 10 message.
               lists = (List<Map<String, Object>>) map.get("result");
                handler.sendEmptyMessage(10);// 重新加载
            } catch (Exception e) {

            }
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message message = new Message();
            message.what = -1;
            message.obj = SystemTools.filterNull(error.get("message") + "");
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the UI thread. It clears class_linear and builds a fresh four-column grid over
     * lists, with a new adapter each time.
     */
    public void initView() {
        if (class_linear!= null){
            class_linear.removeAllViews();
        }
        LayoutInflater mInflater = getLayoutInflater();
        SodukuGridView gird = new SodukuGridView(this);
        gird.setSelector(new ColorDrawable(Color.TRANSPARENT));
        _adapter = new ClassShowAdapter(this, mInflater, lists);
        gird.setAdapter(_adapter);// 适配器
        gird.setNumColumns(4);// 设置每列的列数
        gird.setHorizontalSpacing(20);// 列与列间距
        // 点击事件，选中改变颜色
        gird.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // A tap highlights the tapped cell directly and tells the adapter the chosen
                // position through setBask. classId is taken from the row's "id": a row {id=7}
                // sets it to "7", which submit and inviteStu later splice unquoted into their
                // JSON.
                TextView childAt = (TextView) itemView.findViewById(R.id.name);
                LinearLayout bg = (LinearLayout) itemView.findViewById(R.id.bg);
                bg.setBackgroundResource(R.drawable.btn_corner_mic);
                childAt.setTextColor(getResources().getColor(R.color.white));
                _adapter.setBask(position);
                Map<String, Object> map = (Map<String, Object>) parent
                        .getItemAtPosition(position);
                classId = String.valueOf(map.get("id"));
            }
        });
        class_linear.addView(gird);

    }
    /**
     * Rebuilds the student result area from list. It shows a one-column grid when there are
     * results and hides stucent_con otherwise.
     */
    public void initViews() {
        if (stucent_linear!= null){
            stucent_linear.removeAllViews();
        }
        if (list != null && !list.isEmpty()) {
            stucent_con.setVisibility(View.VISIBLE);
            LayoutInflater mInflater = getLayoutInflater();
            MyGridView gird = new MyGridView(this);
            gird.setSelector(new ColorDrawable(Color.TRANSPARENT));
            _adapters = new StudentShowsAdapter(this, mInflater, list);
            gird.setAdapter(_adapters);// 适配器
            gird.setNumColumns(1);// 设置每列的列数
            gird.setHorizontalSpacing(15);// 列与列间距
            // 点击事件，选中改变颜色
            gird.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                        long id) {
                    // Hiding img1 and showing img2 marks the tapped row, and stuId becomes that
                    // row's "id".
                    ImageView img1 = (ImageView) itemView.findViewById(R.id.img1);// 选中图标
                    ImageView img2 = (ImageView) itemView.findViewById(R.id.img2);// 选中图标
                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.VISIBLE);
                    _adapters.setBask(position);
                    Map<String, Object> map = (Map<String, Object>) parent
                            .getItemAtPosition(position);
                    stuId = String.valueOf(map.get("id"));
                }
            });
            stucent_linear.addView(gird);
        } else { //没有数据
            // With no results, a keyword that is all digits and passes the phone check opens a
            // dialog offering to create the account. The handler is passed to that dialog.
            stucent_con.setVisibility(View.GONE);
            if (SystemTools.isNumeric(keyword)&& SystemTools.isChinaPhoneLegal(keyword)){
                SystemDialog.showStudentDialog(AddStudentActivity.this, handler, "未找到账号信息,是否创建账号?");
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.add_student;
    }

    /**
     * Filled by myclass with the class rows that back the class grid.
     */
    List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
    private String stuCode = "";
    /**
     * The last searched text. getData sends it as the search term and inviteStu sends it as the
     * phone.
     */
    private String keyword= "";
    /**
     * Sent as SkipCount and never changed here, so every search asks for the first 10 matches.
     */
    private int page = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each handled code dismisses the current dlg first, so a request's loading dialog
            // closes whichever result arrives.
            switch (msg.what) {
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    // The exact text "error" opens the token dialog instead of showing a toast.
                    String api = SystemTools.filterNull(msg.obj + "");
                    if ("error".equals(api)) {
                        SystemDialog.showTokenDialog(AddStudentActivity.this);
                    } else {
                        SystemTools.Toast(AddStudentActivity.this, "" + msg.obj);
                    }
                    break;
                case 1://数据
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    initViews();
                    break;
                case 10:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    initView();
                    break;
                case 100:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(AddStudentActivity.this, "添加成功");
                    // Returns result code 10 with the starting intent so the caller learns a
                    // student was added before this screen closes.
                    Intent intent = getIntent();
                    setResult(10,intent);
                    finish();

                    break;
                case 120:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    // Code 120 rechecks the class choice before inviting, because the invite
                    // request needs classId.
                    if (classId == null||"".equals(classId)){
                        SystemTools.Toast(AddStudentActivity.this,"请选择班级");
                    }else {
                        dlg = SystemDialog.initDownloadProcessBar(AddStudentActivity.this, "正在创建...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                inviteStu();
                            }
                        }).start();
                    }
                    break;
                case 130: //创建
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(AddStudentActivity.this,"创建成功");
                    // Clearing the search field does not reset keyword.
                    name_edit.setText("");
                    break;
            }
        }
    };
    /**
     * Sent as the "position" field of the class assignment, matching the PositionFilter=2 used
     * when searching users.
     */
    int position = 2;

    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.sear_btn: //搜索
                // Appending "" turns the editable text into a String. An empty result shows the
                // field's hint as a prompt instead of searching.
                String str = SystemTools.filterNull(name_edit.getText()+"");
                if (str == null|| "".equals(str)){
                    SystemTools.Toast(this,name_edit.getHint()+"");
                }else {
                    keyword = str;
                    dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }).start();
                }
                break;
            case R.id.save_btn://保存
                // Save needs a tapped student, and also a class unless stuCode is "1".
                if ("".equals(stuId)) {
                    SystemTools.Toast(this,"请选择学生");
                    return;
                }
                if (!"1".equals(stuCode)){
                    if (classId==null||"".equals(classId)){
                        SystemTools.Toast(this,"请选择班级");
                        return;
                    }
                }
                dlg = SystemDialog.initDownloadProcessBar(this, "正在提交...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        submit();
                    }
                }).start();
                break;
            case R.id.searh_btn:
                // Swaps the search placeholder for the editable search row and shows the cursor.
                sear_show.setVisibility(View.GONE);
                edit_show.setVisibility(View.VISIBLE);
                name_edit.setCursorVisible(true);
                break;
        }
    }

    private void submit() {
        // The body is built by concatenation with stuId and classId inserted unquoted. For
        // example, stuId "15" and classId "7" give {"position": 2, "userId": 15, "classId": 7}.
        String str = "{\"position\": " + position + ",  \"userId\": " + stuId + ", \"classId\": " + classId + "}";
        Map<String, Object> map = clazz.getResultPost(
                "https://api.school-app.example/api/services/app/SchoolAffair/SetUserClass", str,
                accessToken, this);
        if (map == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
            return;
        }
        String success = String.valueOf(map.get("success"));
        if ("true".equals(success)) {
            try {
                handler.sendEmptyMessage(100);
            } catch (Exception e) {
                Message message = new Message();
                message.what = -1;
                message.obj = "数据处理异常.";
                handler.sendMessage(message);
            }
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message message = new Message();
            message.what = -1;
            message.obj = SystemTools.filterNull(error.get("message") + "");
            handler.sendMessage(message);
        }

    }
    public void getData() {
        // The keyword is URI-encoded before it goes into the query, so "a b" is sent as "a%20b".
        String str = "?Keyword="+Uri.encode(keyword)+"&PositionFilter=2&SkipCount="+page+"&MaxResultCount=10";
        Map<String, Object> map = clazz.getResultGet(
                "https://api.school-app.example/api/services/app/SchoolAffair/GetAllUser"+str,
                accessToken, this);
        if (map == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
            return;
        }
        String success = String.valueOf(map.get("success"));
        if ("true".equals(success)) {
            try {
                 Map<String, Object> b = (Map<String, Object>) map.get("result");
                 // The items list sits inside result. list is replaced, then code 1 makes the
                 // handler run initViews.
                 list = (List<Map<String, Object>>)b.get("items");
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
            }
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message message = new Message();
            message.what = -1;
            message.obj = SystemTools.filterNull(error.get("message") + "");
            handler.sendMessage(message);
        }

    }
    /**
     * This placeholder shows in the student area until the first search rebuilds it.
     */
    private void setViewNoData() {
        View noData = View.inflate(
                this, R.layout.no_data_item2, null);
        stucent_linear.addView(noData);
    }
    //邀请学生
    private void inviteStu() {
        // JSONObject.quote wraps the keyword in quotes and escapes it, while classId goes in bare.
        // Keyword 123 with classId 7 gives {"phone": "123", "classId": 7}.
        String str = "{\"phone\": "+JSONObject.quote(keyword)+", \"classId\": "+classId+"}";
        Map<String, Object> map = clazz.getResultPost(
                "https://api.school-app.example/api/services/app/Class/InviteUser", str,
                accessToken, this);
        if (map == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
            return;
        }
        String success = String.valueOf(map.get("success"));
        if ("true".equals(success)) {
            try {
                handler.sendEmptyMessage(130);
            } catch (Exception e) {
                Message message = new Message();
                message.what = -1;
                message.obj = "数据处理异常.";
                handler.sendMessage(message);
            }
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message message = new Message();
            message.what = -1;
            message.obj = SystemTools.filterNull(error.get("message") + "");
            handler.sendMessage(message);
        }
    }
}
