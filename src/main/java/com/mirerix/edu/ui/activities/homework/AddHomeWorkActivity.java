/*
 * Builds and posts a new homework assignment for one class, which is either a chosen dubbing
 * material or a self-made message set, but never both. clickBtn sends each tap to its handler: the
 * deadline wheel posts its value back as message 1200, the material picker returns through
 * onActivityResult, and the self-made button creates a message set through EasyHttp and then opens
 * it. Save checks the inputs and runs submit on a new thread. Submit writes the request JSON by
 * hand and reports only through handler messages: 100 closes the screen with result code 10, and
 * -1 shows the error. The fields lessonId, isVideo, messageSetId and dlg are shared between these
 * paths.
 */
package com.mirerix.edu.ui.activities.homework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.dataserver.request.simplemessage.CreateSimpleMessageSetInput;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.meater.MaterialsListActivity;
import com.mirerix.edu.ui.activities.simplemessageset.SimpleMessageSetActivity;
import com.mirerix.edu.ui.adapter.ClassShowAdapter;
import com.mirerix.edu.ui.adapter.StudentShowsAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddHomeWorkActivity extends BaseActivity {

    @ViewInject(R.id.time_text)
    private TextView time_text;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.metar_text)
    private TextView metar_text;

    @ViewInject(R.id.class_name)
    private EditText class_name;

    @ViewInject(R.id.remake)
    private EditText remake;

    @ViewInject(R.id.tv_homework_diy)
    private TextView tv_homework_diy;

    @ViewInject(R.id.show)
    private LinearLayout show;

    /**
     * Progress dialog shared by the save path and the self-made creation path; each handler
     * outcome dismisses it if present.
     */
    private AlertDialog dlg = null;

    private final static int RequestCode_SimpleMessageSet = 1000;

    private List<Map<String, Object>> list = new ArrayList<>();

    private ClassShowAdapter _adapter = null;
    private StudentShowsAdapter _adapters = null;
    /**
     * Read from the launching intent's extras and written into the request JSON as a bare value,
     * so it must already be valid JSON text such as a number.
     */
    private String classId = "";
    private String stuId = "";

    private List<Map<String, Object>> lists = new ArrayList<>();

    private String stuCode = "";

    @Override
    public int getLayoutId() {
        return R.layout.add_homework;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("布置作业");
        // With no extras, classId keeps its default of "".
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            classId = bundle.getString("classId");
        }
    }

    /**
     * Runs on the thread that created the activity, so worker threads and dialogs post here to
     * touch views: 1 only dismisses the dialog, 100 is success, 1200 sets the deadline text and -1
     * reports an error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                case 100:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(AddHomeWorkActivity.this, "操作成功");
                    Intent intent = AddHomeWorkActivity.this.getIntent();
                    // Result code 10 tells the opening screen that a homework was created.
                    AddHomeWorkActivity.this.setResult(10, intent);
                    AddHomeWorkActivity.this.finish();
                    break;
                //刷新UI
                case 1200:
                    // msg.obj is the value picked in the wheel dialog; every "/" becomes "-"
                    // before it is shown, and the shown text later becomes deadLine.
                    result = SystemTools.filterNull("" + msg.obj);
                    result = result.replace("/", "-");
                    time_text.setText(result);
                    break;
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    // An obj of exactly "error" opens the token dialog; any other text is shown as
                    // a toast.
                    if ("error".equals(SystemTools.filterNull("" + msg.obj))) {
                        SystemDialog.showTokenDialog(AddHomeWorkActivity.this);
                    } else {
                        SystemTools.Toast(AddHomeWorkActivity.this, "" + msg.obj);
                    }
                    break;
            }
        }
    };

    private String taskTile = "";
    private String taskDesc = "";
    private String taskTime = "";

    /**
     * Always reassigned in submit before use: 0 or 1 for a material, by isVideo, and 2 for a
     * self-made set.
     */
    private String homeworkType = "0"; // 0.绘本 1.视频

    private String result = "";

    private String lessonId = "";

    /**
     * 0 means no self-made set yet; it becomes positive once creation succeeds, and from then on
     * the material picker is blocked.
     */
    private Long messageSetId = 0L;

    private String materTitle = "";

    private String isVideo = "";

    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.time_text:
                // The wheel dialog is given the handler and code 1200, so the chosen time arrives
                // in handleMessage case 1200.
                SystemDialog.showWhellViewDialog(this, handler, "请选择截止时间", 1200, 5);
                break;
            case R.id.metar_text:

                // Material and self-made homework exclude each other: a created set blocks the
                // picker, and a chosen lessonId blocks the self-made button.
                if (messageSetId > 0) {
                    SystemTools.Toast(this, "已自制作业，无需选择配音素材！");
                    return;
                }
                // Request code 10 is the one onActivityResult checks for.
                interceptor.startActivityForResult(this, MaterialsListActivity.class, null, 10);
                break;
            case R.id.save_btn:
                taskTile = SystemTools.filterNull("" + class_name.getText());
                taskDesc = SystemTools.filterNull("" + remake.getText());
                taskTime = SystemTools.filterNull("" + time_text.getText());

                // Checks run in order and stop at the first failure: title, then material or
                // self-made set, then deadline. The description is optional.
                if ("".equals(taskTile)) {
                    SystemTools.Toast(this, "请输入作业标题");
                } else if ("".equals(lessonId) && messageSetId <= 0) {
                    SystemTools.Toast(this, "请选择素材或自制作业");
                } else if ("".equals(taskTime)) {
                    SystemTools.Toast(this, "请选择截止时间");
                } else {
                    // The dialog is created on the UI thread before the worker starts; submit
                    // never touches views and reports back only through the handler.
                    dlg = SystemDialog.initDownloadProcessBar(AddHomeWorkActivity.this, "正在提交...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            submit();
                        }
                    }).start();
                }

                break;
            case R.id.tv_homework_diy:

                //已选素材 不允许自制作业
                if (!"".equals(lessonId)) {
                    SystemTools.Toast(this, "已选择配音素材，无需自制作业！");
                    return;
                }

                startHomeworkDiy();
                break;
        }
    }

    /**
     * Called twice on a first use: the first call creates the set, and onSuccess stores its id and
     * calls this again, which then takes the early branch and opens the editor.
     */
    private void startHomeworkDiy() {

        //已创建
        if (messageSetId > 0L) {
            startActivity(SimpleMessageSetActivity.newIntent(AddHomeWorkActivity.this, messageSetId, 0, 0, 0));
            return;
        }

        CreateSimpleMessageSetInput input = new CreateSimpleMessageSetInput();
        input.title = "自制作业";
        input.desc = "";
        input.simpleMessageList = new ArrayList<>();

        // An existing dialog is reused rather than stacked.
        if (dlg == null) {
            dlg = SystemDialog.initDownloadProcessBar(AddHomeWorkActivity.this, "数据准备中...");
        }

        //创建自制作业
        EasyHttp.post("/api/services/app/" + "SimpleMessage/CreateSimpleMessageSet")
                .headers("Authorization", "Bearer " + accessToken)
                .upObject(input)
                .execute(new CallBackProxy<MyApiResult<Long>, Long>(new MyCallBack<Long>() {
                    @Override
                    public void onError(ApiException e, MyApiResult result) {
                        // A tip is shown only when the response carries an error body. The dialog
                        // is always dismissed and nulled, so a later call creates a new one.
                        if (result.error != null) {
                            showTip(e.getDisplayMessage());
                        }
                        if (dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }
                    }

                    @Override
                    public void onSuccess(Long simpleMessageId) {
                        if (dlg != null) {
                            dlg.dismiss();
                            dlg = null;
                        }

                        messageSetId = simpleMessageId;
                        //自制作业ID
                        runOnUiThread(() -> {
                            tv_homework_diy.setText(input.title + ":" + messageSetId);
                        });

                        startHomeworkDiy();
                    }
                }) {
                });
    }

    //发布任务提交
    private void submit() {

        String formData;

        //自制作业
        if (messageSetId > 0) {
            homeworkType = "2";
            // Title and desc go through JSONObject.quote, which adds the quotes and escapes the
            // text. The deadline is wrapped in quotes as it is, and the ids and type are inserted
            // bare.
            formData = "{\"homeworkType\": " + homeworkType + ",  \"simpleMessageSetId\": " + messageSetId + "," +
                    "\"title\": " + JSONObject.quote(taskTile) + ",\"desc\": " + JSONObject.quote(taskDesc) + ",\"deadLine\": \"" + taskTime + "\", \"classId\": " + classId + "}";
        } else {
            // Only the exact string "true" gives type 1 (video). Anything else, including null,
            // gives 0.
            if ("true".equals(isVideo)) {
                homeworkType = "1";
            } else {
                homeworkType = "0";
            }

            formData = "{\"homeworkType\": " + homeworkType + ",  \"lessonId\": " + lessonId + "," +
                    "\"title\": " + JSONObject.quote(taskTile) + ",\"desc\": " + JSONObject.quote(taskDesc) + ",\"deadLine\": \"" + taskTime + "\", \"classId\": " + classId + "}";
        }
        String url = "https://api.school-app.example/api/services/app/Homework/Create";
        // A null map is treated as a network failure.
        Map<String, Object> map = clazz.getResultPost(url, formData, accessToken, this);

        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }

        // String.valueOf turns a missing key into "null", so only a literal true counts as
        // success.
        String success = String.valueOf(map.get("success"));

        if ("true".equals(success)) {
            try {
                handler.sendEmptyMessage(100);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "数据处理异常.";
                handler.sendMessage(msg);
            }
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.what = -1;
            // The server's error message is used when present; otherwise a generic processing
            // error is sent.
            msg.obj = error == null ? "数据处理异常." : SystemTools.filterNull("" + error.get("message"));
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10 with result code 10 fills the material fields; any other pair is
        // ignored.
        if (requestCode == 10 && resultCode == 10) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                materTitle = bundle.getString("title");
                lessonId = bundle.getString("id");
                // isVideo is kept as text and compared with "true" in submit.
                isVideo = bundle.getString("isVideo");

                metar_text.setText(materTitle);
            }
        }
    }
}
