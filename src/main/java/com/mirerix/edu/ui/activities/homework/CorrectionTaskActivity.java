/*
 * Lists every student's submission for one homework and lets the teacher grade or remind students.
 * newIntent packs the homework id, class name and type, and onCreate reads them back. onCreate
 * then shows a progress dialog and runs getData on a worker thread. getData stores the server
 * result in list and posts message codes to the main-thread handler, whose code 1 calls initView.
 * initView rebuilds the rows, the completed, total and average-flower figures, and userList, which
 * holds the ids of students who have not submitted. Tapping a row either opens a grading screen or
 * reminds that one student; the one-tap button reminds everyone in userList through submit.
 */
package com.mirerix.edu.ui.activities.homework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.activities.simplemessageset.SimpleMessageSetActivity;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 作业批改 任务列表
 */
public class CorrectionTaskActivity extends BaseActivity {


    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.ywc)
    private TextView ywc;
    @ViewInject(R.id.qbsl)
    private TextView qbsl;
    @ViewInject(R.id.pjf)
    private TextView pjf;
    @ViewInject(R.id.correct_linear)
    private LinearLayout correct_linear;
    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.class_name)
    private TextView class_name;


    /**
     * Holds one progress dialog at a time; the loading and reminding flows each replace it with a
     * new one before starting their thread.
     */
    private AlertDialog dlg = null;
    /**
     * Written by getData on a worker thread and read by initView only after message 1 arrives on
     * the main thread.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Homework id sent in both the GET query and the remind POST; stays 0 when the intent has no
     * extras.
     */
    private long id = 0L;
    private String className = "";
    private int homeworkType = 0;
    /**
     * Guards onRefresh so a second pull does not start another thread while this flag is set.
     */
    private boolean isRefresh = false;
    /**
     * Ids of rows whose isComplete is not "true", rebuilt on each initView; submit("") sends this
     * whole list.
     */
    private List<String> userList = new ArrayList<>();
    /**
     * Holds the single id for a per-row reminder; it is cleared before each row reminder and again
     * on success.
     */
    private List<String> userLists = new ArrayList<>();


    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static Intent newIntent(Activity activity, long homeworkId, String className, int homeworkType) {
        Intent intent = new Intent(activity, CorrectionTaskActivity.class);
        intent.putExtra("id", homeworkId);
        intent.putExtra("homeworkType", homeworkType);
        intent.putExtra("className", className);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("批改作业");

        Bundle bundle = getIntent().getExtras();
        // Without extras the defaults stay in place: id 0, an empty class name and type 0.
        if (null != bundle) {
            id = bundle.getLong("id");
            className = bundle.getString("className");
            homeworkType = bundle.getInt("homeworkType");

        }
        class_name.setText(className);
        dlg = SystemDialog.initDownloadProcessBar(CorrectionTaskActivity.this, "正在加载...");
        // The network call runs off the main thread, and its outcome returns only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }


    public void getData() {
        String param = "?HomeworkId=" + id;
        // The request builds a query such as "?HomeworkId=42" for id 42; clazz and accessToken are
        // inherited from BaseActivity.
        Map<String, Object> resultMap = clazz.getResultGet("https://api.homework.example/api/services/app/Homework/GetAllHomeworkDeal" + param, accessToken, this);
        // A null result is reported as a network failure with code -1.
        if (resultMap == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
        } else {
            // Comparing String.valueOf matches both a Boolean true and the text "true".
            if ("true".equals(String.valueOf(resultMap.get("success")))) {
                try {
                    // The cast is unchecked; initView reads the list once message 1 is handled.
                    list = (List<Map<String, Object>>) resultMap.get("result");
                    handler.sendEmptyMessage(1);

                } catch (Exception ex) {

                }
            } else {

                // The server's error text goes out as code -1; the handler treats the exact text
                // "error" as a token problem.
                Map<String, Object> error = (Map<String, Object>) resultMap.get("error");
                Message msg = new Message();
                msg.obj = SystemTools.filterNull("" + error.get("message"));
                msg.what = -1;
                handler.sendMessage(msg);
            }
        }
    }

    public void initView() {
        // A null or empty list skips all row building and shows the "no data" placeholder instead.
        if (list != null && !list.isEmpty()) {
            swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
            // setOnRefreshListener replaces any earlier listener, so calling initView again does
            // not stack listeners.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!isRefresh) {
                        isRefresh = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        }).start();
                        // The spinner and flag are reset right after the thread starts, not when
                        // the data returns; the reload redraws through message 1.
                        swipeLayout.setRefreshing(false);
                        isRefresh = false;
                    }

                }
            });
            if (correct_linear != null) {
                // Old rows are removed so that a reload does not append duplicates.
                correct_linear.removeAllViews();
            }

            if (userList != null && !userList.isEmpty()) {
                // userList is rebuilt from the current data so one-tap reminding uses only current
                // non-submitters.
                userList.clear();
            }

            int completeSum = 0;
            int allSum = 0;
            int scoreSum = 0;
            float averageFlowerCount = 0;

            for (Map<String, Object> ti : list) {
                View view = getLayoutInflater().inflate(R.layout.correct_task_item, null);
                allSum++;
                LinearLayout state_bg = view.findViewById(R.id.state_bg);
                TextView task_state = view.findViewById(R.id.task_state);
                LinearLayout task_item_score = view.findViewById(R.id.task_item_score);
                TextView type = view.findViewById(R.id.type);
                TextView name = view.findViewById(R.id.name);
                ImageView head_img = view.findViewById(R.id.head_img);
                final String id = SystemTools.filterNull("" + ti.get("id"));
                final String userId = SystemTools.filterNull("" + ti.get("userId"));
                final String flowerCount = SystemTools.filterNull("" + ti.get("flowerCount"));
                final String audioCommentUrl = SystemTools.filterNull("" + ti.get("audioCommentUrl"));

                final String isComplete = SystemTools.filterNull("" + ti.get("isComplete"));
                final String isTeacherCommented = SystemTools.filterNull("" + ti.get("isTeacherCommented"));

                // Each row gets five flower icons, with the first flowerCount lit; flowerCount 3
                // lights icons 0–2 and dims 3–4. flowerCount must be integer text or
                // Integer.parseInt throws.
                for (int i = 0; i < 5; i++) {
                    View view1 = getLayoutInflater().inflate(R.layout.correct_flower_item, null);
                    ImageView flower_img = view1.findViewById(R.id.flower_img);
                    if (Integer.parseInt(flowerCount) > i) {
                        flower_img.setImageResource(R.mipmap.task_score_star);
                    } else {
                        flower_img.setImageResource(R.mipmap.task_score_star_false);
                    }
                    task_item_score.addView(view1);
                }


                // There are three states: submitted and commented, submitted but not commented,
                // and not submitted. Only the last adds the user to userList.
                if ("true".equals(isComplete)) {
                    type.setText("已提交");
                    type.setTextColor(getColor(R.color.textunpublicity));


                    completeSum++;
                    if ("true".equals(isTeacherCommented)) {
                        task_state.setText("已批改");
                        state_bg.setBackgroundResource(R.drawable.btn_6c_14);
                    } else {
                        task_state.setText("批改");
                        state_bg.setBackgroundResource(R.drawable.btn_6699f8_14);
                    }

                } else {
                    type.setText("未提交");
                    type.setTextColor(getColor(R.color.color_FFB700));
                    task_state.setText("督促");
                    state_bg.setBackgroundResource(R.drawable.btn_ffb700_14);
                    userList.add(userId);
                }
                name.setText(ti.get("studentUserSureName") + "");


                // Flowers from every row are summed, including rows that were not submitted, so
                // those rows lower the average.
                scoreSum += Integer.parseInt(flowerCount);


                Utils.showHeadImageRans(this, audioCommentUrl, 8, head_img);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click uses the final values captured for this row, so each row acts
                        // on its own id.
                        if ("true".equals(isComplete)) {
                            //批改作业
                            //已提交
                            if(homeworkType == 2){
                                // Type 2 opens SimpleMessageSetActivity with the row id; other
                                // types open CorrectSubmitActivity with id and type as strings
                                // under request code 10.
                                Intent intent = SimpleMessageSetActivity.newIntent(CorrectionTaskActivity.this,0L,0L,Long.parseLong(id),2);
                                startActivity(intent);
                            }else{
                                Bundle bundle = new Bundle();
                                bundle.putString("id", id);
                                bundle.putString("homeworkType", String.valueOf(homeworkType));
                                interceptor.startActivityForResult(CorrectionTaskActivity.this, CorrectSubmitActivity.class,
                                        bundle, 10);
                            }
                        } else {
                            //未提交
                            userLists.clear();
                            // userLists was just cleared, so submit sends only this student.
                            dlg = SystemDialog.initDownloadProcessBar(CorrectionTaskActivity.this, "正在督促...");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    submit(userId);
                                }
                            }).start();
                        }

                    }
                });
                correct_linear.addView(view);
            }

            ywc.setText(String.valueOf(completeSum));
            qbsl.setText(String.valueOf(allSum));
            // allSum is at least 1 in this branch because the list is non-empty. For example,
            // flowers 5, 3 and 0 give 8/3f ≈ 2.6666667.
            averageFlowerCount = (float) scoreSum / allSum;
            pjf.setText("平均分:" + String.valueOf(averageFlowerCount));
        } else {
            // Placeholder branch for a null or empty result.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View noView = layoutInflater.inflate(R.layout.no_data_item1, null);
            TextView no_text = noView.findViewById(R.id.warn_text);
            no_text.setText("查无信息");

            correct_linear.removeAllViews();
            correct_linear.addView(noView);
        }


    }


    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                this.finish();
                break;
            // With no non-submitters a toast is shown and no request is sent.
            case R.id.yi_j_btn:
                //一键督促
                if (userList == null || userList.isEmpty()) {
                    SystemTools.Toast(CorrectionTaskActivity.this, "所有学生都已提交作业");
                } else {
                    dlg = SystemDialog.initDownloadProcessBar(CorrectionTaskActivity.this, "正在督促...");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty id makes submit send the whole userList.
                            submit("");
                        }
                    }).start();

                }


                break;
        }
    }


    /**
     * Codes: 1 means loaded and rebuilds the rows, -1 means failure with msg.obj as text, and 100
     * means the reminder succeeded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //加载成功
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    initView();
                    break;
                case -1:
                    //加载失败
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    // The exact text "error" opens the token dialog instead of a toast.
                    if ("error".equals(SystemTools.filterNull(msg.obj + ""))) {
                        SystemDialog.showTokenDialog(CorrectionTaskActivity.this);
                    } else {
                        SystemTools.Toast(CorrectionTaskActivity.this, msg.obj + "");
                    }

                    break;
                case 100:
                    //督促成功
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    userLists.clear();
                    SystemTools.Toast(CorrectionTaskActivity.this, "已督促");

                    break;
            }
        }
    };





    /**
     * 督促提交作业：传入学生 id 时只督促该学生，否则督促所有未提交的学生
     */
    private void submit(String uId) {
        // The JSON is built by string concatenation, using List.toString for the array. For
        // example, id 7 and ids 12 and 15 give {"homeworkId": 7,"userIds": [12, 15]}, which is
        // valid JSON only while the ids are numeric.
        String param = "";
        if (uId == null || "".equals(uId)) {
            param = "{\"homeworkId\": " + id + "," +
                    "\"userIds\": " + userList + "}";
        } else {
            // Because the row click clears userLists first, it normally holds just this one id.
            userLists.add(uId);
            param = "{\"homeworkId\": " + id + "," +
                    "\"userIds\": " + userLists + "}";
        }

        Map<String, Object> resultMap = clazz.getResultPost("https://api.homework.example/api/services/app/Homework/RemindHomeworkDeal", param, accessToken, this);
        if (resultMap == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
        } else {
            if ("true".equals(String.valueOf(resultMap.get("success")))) {
                try {
                    handler.sendEmptyMessage(100);
                } catch (Exception ex) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "数据处理异常.";
                    handler.sendMessage(msg);
                }
            } else {
                // A failed response is expected to carry an "error" map holding a "message".
                Map<String, Object> error = (Map<String, Object>) resultMap.get("error");
                Message msg = new Message();
                msg.what = -1;
                msg.obj = SystemTools.filterNull("" + error.get("message"));
                handler.sendMessage(msg);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from CorrectSubmitActivity (request 10) are only passed to super; the list is
        // not reloaded here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.correct_task;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed on pause unless the activity is finishing; onDestroy dismisses
        // it in that case if it is still showing.
        if (dlg != null && !this.isFinishing()) {
            dlg.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }




}
