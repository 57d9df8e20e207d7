/*
 * Shows the signed-in teacher's classes, each with its students, and lets the teacher open, add or
 * remove a student. Network calls run on plain background threads and report back through integer
 * message codes sent to a Handler. The Handler runs on the UI thread, where it dismisses the
 * progress dialog and rebuilds the views. A "manage" mode, tracked in showInt, swaps the add
 * button for a delete button. In that mode a tapped student is remembered in stuId and classId.
 * Deleting runs in this order: confirm, code 120 starts the POST, then code 100 resets the state
 * and reloads the list.
 */
package com.mirerix.edu.ui.activities.student;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.StudentShowAdapter;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.MyGridView;
import com.mirerix.edu.ui.component.MyScrollView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentManageActivity extends BaseArcBarActivity {
    /**
     * Returns 0; the layout is inflated in onCreateView instead.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.sView)
    private MyScrollView sView;
    @ViewInject(R.id.class_linear)
    private LinearLayout class_linear;
    /**
     * Progress dialog from the most recent load or delete, dismissed by the handler when a result
     * arrives.
     */
    private AlertDialog dlg = null;
    private boolean isRefresh=false;
    private Map<String,Object> map=new HashMap<String, Object>();
    /**
     * Raw class list from the last successful GetClassList call, replaced on a background thread
     * and read only after message 1 arrives.
     */
    private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
    /**
     * Holds the adapter of the last class grid built; the mode calls made through it are static.
     */
    private StudentShowAdapter _adapter = null;
    /**
     * Made on the main thread, so handleMessage runs on the UI thread even though the background
     * threads send to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure path; the text "error" is a marker that leads to the token dialog
                // instead of a toast.
                case -1:
                    if(dlg!=null)
                        dlg.dismiss();
                    if("error".equals(SystemTools.filterNull(""+msg.obj)))
                        SystemDialog.showTokenDialog(StudentManageActivity.this);
                    else
                        SystemTools.Toast(StudentManageActivity.this, ""+msg.obj);
                    break;
                // Load success: list is already set, so the class views can be rebuilt.
                case 1:
                    if(dlg!=null)
                        dlg.dismiss();
                    initView();
                    break;
                // Delete success: clear the selection and leave manage mode before reloading, so a
                // later delete cannot reuse the removed student's ids.
                case 100:
                    SystemTools.Toast(StudentManageActivity.this, "删除成功");
                    stuId="";
                    classId="";
                    delete_btn.setVisibility(View.GONE);
                    add_btn.setVisibility(View.VISIBLE);
                    actionBarView.setRightTitle("管理");
                    showInt=0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }).start();
                    break;
                // Start deletion; SystemDialog.showConfirmDialog is given this handler, and this
                // case does the remove call off the UI thread.
                case 120:
                    dlg = SystemDialog.initDownloadProcessBar(StudentManageActivity.this, "正在删除...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            delStu();
                        }
                    }).start();
                    break;
            }
        }
    };
    private int showInt=0;//该按钮显示情况，0为显示“管理”，1为“取消”
    private String stuId="";//要删除的id
    private String classId="";//要删除的班级id
    /**
     * Reused for every delete; it is cleared and then holds only the one selected student id.
     */
    private List<String> userIds=new ArrayList<String>();
    @ViewInject(R.id.delete_btn)
    private CardView delete_btn;
    @ViewInject(R.id.add_btn)
    private CardView add_btn;
    @ViewInject(R.id.other_btn)
    private LinearLayout other_btn;

    /**
     * First load: shows the progress dialog, then fetches the classes on a worker thread.
     */
    @Override
    protected void init() {
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView() {
        // Configures the action bar; its right item toggles manage mode the same way as the
        // other_btn case in clickBtn.
        actionBarView.setTitleViewText("学生管理");
        actionBarView.setRightTitle("管理");
        actionBarView.getRightView().setTypeface(Typeface.DEFAULT);
        actionBarView.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {
                // The adapter receives showInt as it was before the flip, so entering manage mode
                // passes 0 and leaving it passes 1.
                if(showInt==0){
                    _adapter.setVst(showInt);
                    delete_btn.setVisibility(View.VISIBLE);
                    add_btn.setVisibility(View.GONE);
                    actionBarView.setRightTitle("取消");
                    showInt=1;
                }else{
                    _adapter.setVst(showInt);
                    delete_btn.setVisibility(View.GONE);
                    add_btn.setVisibility(View.VISIBLE);
                    actionBarView.setRightTitle("管理");
                    showInt=0;
                }
            }
        });
        return LayoutInflater.from(this).inflate(R.layout.my_student_list, null);
    }

    /**
     * Runs on a worker thread and only sends messages. A null map means no response, giving a
     * network toast. success "true" stores result and sends 1, and anything else forwards
     * error.message with code -1.
     */
    public void getData(){
        String ctoLib="?TeacherId="+userId;
        Map<String, Object> map = clazz.getResultGet("https://api.school.example/api/services/app/Teacher/GetClassList" + ctoLib,accessToken,this);
        if(map==null){
            Message msg=new Message();
            msg.what=-1;
            msg.obj="网络异常,请重新连接.";
            handler.sendMessage(msg);
        }else{
            if("true".equals(String.valueOf(map.get("success")))){
                try {
                    list=(List<Map<String, Object>>) map.get("result");
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {}
            }else{
                // The non-success branch relies on the response carrying an error object.
                Map<String,Object> errMap=(Map<String,Object>)map.get("error");
                Message msg=new Message();
                msg.obj=SystemTools.filterNull(""+errMap.get("message"));
                msg.what=-1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the UI thread after each successful load. It throws away every class view and
     * rebuilds them from list, adding one inflated item and one single-column grid per class.
     */
    public void initView(){
        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the shared SystemConsts.viewList, then reloads in the background.
                if(!isRefresh){
                    isRefresh=true;
                    SystemConsts.viewList.clear();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }).start();
                    // The spinner is stopped straight away; the reload carries on and shows its
                    // result through message 1 or -1.
                    swipeLayout.setRefreshing(false);
                    isRefresh=false;
                }
            }
        });
        // Clearing first stops a reload from stacking a second copy of every class.
        if(class_linear!=null)
            class_linear.removeAllViews();
        if(list!=null && !list.isEmpty()){
            for(final Map<String,Object> item:list){
                View view = getLayoutInflater().inflate(R.layout.student_class_item, class_linear, false);
                final TextView class_name = (TextView) view.findViewById(R.id.class_name);
                final TextView add_stu = (TextView) view.findViewById(R.id.add_stu);
                final String cname=SystemTools.filterNull(""+item.get("title"));
                class_name.setText(cname);
                final String cid=SystemTools.filterNull(""+item.get("id"));
                // Each class entry carries its students under studentProfileDtoList, which become
                // this class's grid data.
                List<Map<String, Object>> data=(List<Map<String, Object>>) item.get("studentProfileDtoList");
                LinearLayout student_linear = (LinearLayout) view.findViewById(R.id.student_linear);
                LayoutInflater inflater1 = getLayoutInflater();
                // A MyGridView is created for each class and added inside that class's
                // student_linear.
                final GridView gridview = new MyGridView(this);
                gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
                // A new adapter is made for each class, so after the loop _adapter refers only to
                // the adapter of the last class built. setVst and setBask are static, so they reach
                // every grid.
                _adapter=new StudentShowAdapter(StudentManageActivity.this, inflater1, data,cid);
                gridview.setAdapter(_adapter);
                gridview.setNumColumns(1);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        //获取学生信息数据
                        Map<String,Object> map=(Map<String,Object>) parent.getItemAtPosition(position);
                        // The student id comes from the nested userFk object of the row, not from
                        // the row itself.
                        String sid=String.valueOf(((Map)map.get("userFk")).get("id"));
                        stuId=sid;
                        classId=cid;
                        if(showInt==1){
                            // The adapter's mark value is the class id text joined with the row
                            // position, e.g. class id "12" and position 3 give "123", parsed as
                            // 123; parseInt needs cid to be digits.
                            String showMsg=cid+String.valueOf(position);
                            _adapter.setBask(Integer.parseInt(showMsg));
                        }else{
                            // In normal mode a tap opens the student's details with request code
                            // 10, so onActivityResult can reload.
                            Bundle bundle=new Bundle();
                            bundle.putString("id",sid);
                            bundle.putString("cname",cname);
                            bundle.putString("classId",cid);
                            interceptor.startActivityForResult(StudentManageActivity.this, StudentInfoActivity.class, bundle,10);
                        }
                    }
                });
                student_linear.addView(gridview);
                // Adds a student straight into this class, passing the class id as "id".
                add_stu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", cid);
                        interceptor.startActivityForResult(StudentManageActivity.this, AddStudentActivity.class,bundle,10);
                    }
                });
                class_linear.addView(view);
            }
        }else{
            // An empty or null class list shows a single no-data row instead.
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.no_data_item1, class_linear, false);
            class_linear.addView(view);
        }
    }

    /**
     * Click handler taking the view's id; other_btn repeats the action bar toggle.
     */
    public void clickBtn(View view){
        switch (view.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.delete_btn:
                // An empty stuId means no student has been tapped since the activity started or
                // since the last successful delete.
                if("".equals(stuId)){
                    SystemTools.Toast(StudentManageActivity.this, "请选择要删除的学生");
                }else{
                    SystemDialog.showConfirmDialog(StudentManageActivity.this,handler,"确认要删除该学生吗？","");
                }
                break;
            case R.id.other_btn:
                if(showInt==0){
                    _adapter.setVst(showInt);
                    delete_btn.setVisibility(View.VISIBLE);
                    add_btn.setVisibility(View.GONE);
                    actionBarView.setRightTitle("取消");
                    showInt=1;
                }else{
                    _adapter.setVst(showInt);
                    delete_btn.setVisibility(View.GONE);
                    add_btn.setVisibility(View.VISIBLE);
                    actionBarView.setRightTitle("管理");
                    showInt=0;
                }
                break;
            case R.id.add_btn:
                // The top-level add button sends code "2" and no class id, unlike the per-class
                // add_stu button.
                Bundle bundle = new Bundle();
                bundle.putString("code", "2");
                interceptor.startActivityForResult(StudentManageActivity.this, AddStudentActivity.class, bundle,10);
                break;
            default:
                break;
        }
    }

    //删除学生
    private void delStu(){
        // Runs on a worker thread from case 120 and needs stuId and classId to have been set by a
        // tap.
        userIds.clear();
        userIds.add(stuId);
        // Built by joining strings: classId "7" and stuId "42" give {"classId": 7,"userIds":
        // [42]}. The ids go in unquoted, so the body is valid JSON only when both are numeric.
        String json="{\"classId\": "+classId+",\"userIds\": "+userIds+"}";
        Map<String, Object> map = clazz.getResultPost("https://api.school.example/api/services/app/SchoolAffair/MoveOutUserClass", json,accessToken,this);
        if(map==null){
            Message msg=new Message();
            msg.what=-1;
            msg.obj="网络异常,请重新连接.";
            handler.sendMessage(msg);
        }else{
            // Success hands off to case 100, which resets the selection and reloads.
            if("true".equals(String.valueOf(map.get("success")))){
                try {
                    handler.sendEmptyMessage(100);
                } catch (Exception e) {
                    Message msg=new Message();
                    msg.what=-1;
                    msg.obj="数据处理异常.";
                    handler.sendMessage(msg);
                }
            }else{
                Map<String,Object> item=(Map<String,Object>)map.get("error");
                Message msg=new Message();
                msg.what=-1;
                msg.obj=SystemTools.filterNull(""+item.get("message"));
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when a child started with request code 10 finishes with result code 10.
        if(requestCode==10&&resultCode==10){
            dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            }).start();
        }
    }
}
