/*
 * Shows a student selection screen built from one inflated group view that holds a single student
 * row, with local show/hide and select toggles and no bound data. A tap on the group header
 * collapses or expands its list and swaps two indicator icons. A tap on the row flips its own pair
 * of icons. The add button opens a dialog that receives the handler, which dismisses the dialog on
 * codes -1 and 1 and shows a toast only on -1.
 */
package com.mirerix.edu.ui.activities.student;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.API.http.HttpHelper;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class SelectStudentActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.student_linear)
    private LinearLayout student_linear;
    /**
     * Starts null, and the handler checks for null before dismissing it.
     */
    private AlertDialog dlg = null;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("选择学生");
        initView();
    }
    @SuppressLint("ResourceAsColor")
    public void initView() {
        LayoutInflater mInflater = getLayoutInflater();
        View view = mInflater.inflate(R.layout.slect_student_item, null);
        final LinearLayout stu_list = (LinearLayout) view.findViewById(R.id.stu_list);
        LinearLayout student_layout = (LinearLayout) view.findViewById(R.id.student_layout);
        final ImageView img1 = (ImageView)view.findViewById(R.id.img1);
        final ImageView img2 = (ImageView)view.findViewById(R.id.img2);
        LinearLayout show_hide = (LinearLayout) view.findViewById(R.id.show_hide);
        show_hide.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // The current visibility of stu_list decides the new state, so img1 and img2
                // always show opposite each other: img1 appears while collapsed and img2 while
                // expanded.
                if (stu_list.getVisibility() == View.VISIBLE){
                    stu_list.setVisibility(LinearLayout.GONE);
                    img1.setVisibility(View.VISIBLE);
                    img2.setVisibility(View.GONE);
                }else {
                    stu_list.setVisibility(LinearLayout.VISIBLE);
                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.VISIBLE);
                }
            }
        });
        //学生列表
        View v = getLayoutInflater().inflate(R.layout.select_stu_list_item, null);
        final ImageView img11 = (ImageView)v.findViewById(R.id.img1);//选中图标
        final ImageView img22 = (ImageView)v.findViewById(R.id.img2);//选中图标
        // The row toggles its own icons. A visible img22 means selected, so a tap hides it and
        // shows img11, and the next tap reverses this.
        v.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (img22.getVisibility() == View.VISIBLE){
                    img11.setVisibility(View.VISIBLE);
                    img22.setVisibility(View.GONE);
                }else {
                    img11.setVisibility(View.GONE);
                    img22.setVisibility(View.VISIBLE);
                }
            }
        });
        student_layout.addView(v);
        student_linear.addView(view);
    }

    void getListData(){
        HashMap<String, String> paramsMap = new HashMap<>();
        HttpHelper.getRequests(this, null, null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String result, int requestMode, int requestID) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (Integer.parseInt(json.getString("success")) == 1) {
                        json.getString("result");
                    }
                } catch (Exception e) {

                }
            }
            @Override
            public void fail(Call request, Exception e, int requestID) {

            }
        });
    }

    private Map<String,Object> map = new HashMap<>();

    public void initView1() {
        if (map != null && !map.isEmpty()){
            peopleMap = (Map<String, Object>) map.get("peopleInfo");
            List<String> pathList = (List<String>) map.get("researchResult");
        }
    }

    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.add_btn:
                // The handler is passed so the dialog can report back through it.
                SystemDialog.showAuctionDialog(this,handler,"");

                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Runs on the main thread. Code -1 shows msg.obj as text in a toast, code 1 only closes the
     * dialog, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(SelectStudentActivity.this, msg.obj + "");
                    break;
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
            }
        }
    };

    Map<String,Object> peopleMap = null;

    List<String> pathList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.select_student;
    }
}
