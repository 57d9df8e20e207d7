/*
 * Lists teaching statistics for every teacher, one row each, under the school's name. onCreate
 * shows a progress dialog and starts a thread that runs teacherList. teacherList fetches the data,
 * stores the result in list, and posts message 1 on success or -1 on failure. On the activity's
 * thread, handler closes the dialog and then either builds the rows in initView or shows the token
 * dialog or a toast.
 */
package com.mirerix.edu.ui.activities.classes;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherMoreActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.more_linear)
    private LinearLayout more_linear;

    private AlertDialog dlg = null;
    private List<Map<String, Object>> list = new ArrayList<>();

    /**
     * Created with no Looper argument, so it is bound to the activity's thread; only messages 1
     * and -1 are handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dlg != null)
                        dlg.dismiss();
                    //初始化教师列表
                    initView();
                    break;

                case -1:
                    if (dlg != null)
                        dlg.dismiss();
                    // The literal text "error" opens the token dialog; any other message is shown
                    // as a toast.
                    if ("error".equals(SystemTools.filterNull("" + msg.obj)))
                        SystemDialog.showTokenDialog(TeacherMoreActivity.this);
                    else
                        SystemTools.Toast(TeacherMoreActivity.this, "" + msg.obj);
                    break;
            }
        }

    };

    @Override
    public int getLayoutId() {
        return R.layout.teacher_more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // title is read right after super.onCreate, so it must already be bound; schoolName comes
        // from the base class.
        title.setText(schoolName);

        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                teacherList();
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    public void teacherList() {
        String teacherUrl = "https://api.mirerix.com/api/services/app/Teacher/GetAllTeachingIndex";
        // A null result is treated as a network failure and reported through message -1.
        Map<String, Object> map = clazz.getResultGet(teacherUrl, accessToken, this);
        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }
        String resultstr = String.valueOf(map.get("success"));
        // success is compared as a string, so both a Boolean true and the text "true" pass.
        if ("true".equals(resultstr)) {
            try {
                list = (List<Map<String, Object>>) map.get("result");
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
            }

        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            // The server's error.message text becomes the toast text.
            msg.obj = SystemTools.filterNull("" + error.get("message"));
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }

    @SuppressWarnings("unchecked")
    public void initView() {
        if (more_linear != null)
            more_linear.removeAllViews();
        if (list != null && !list.isEmpty()) {
            // Counts rows from 1, so the first, third and later odd rows use teacher_more_item2,
            // and even rows use teacher_more_item1.
            int size = 0;
            for (Map<String, Object> map : list) {
                size++;
                View view = null;
                if (size % 2 == 0)
                    view = getLayoutInflater().inflate(R.layout.teacher_more_item1, null);
                else
                    view = getLayoutInflater().inflate(R.layout.teacher_more_item2, null);

                // The teacher's surname sits in the nested userFk map; the counts and rates are
                // read from the row map itself.
                Map<String, Object> ctemp = (Map<String, Object>) map.get("userFk");

                TextView lsmc_text = (TextView) view.findViewById(R.id.lsmc);
                TextView fzbjs_text = (TextView) view.findViewById(R.id.fzbjs);
                TextView zdxss_text = (TextView) view.findViewById(R.id.zdxss);
                TextView fbzys_text = (TextView) view.findViewById(R.id.fbzys);
                TextView xswcl_text = (TextView) view.findViewById(R.id.xswcl);
                TextView lsdps_text = (TextView) view.findViewById(R.id.lsdps);
                TextView lsdpl_text = (TextView) view.findViewById(R.id.lsdpl);

                // String.valueOf turns a missing key into the text "null", which is then shown as
                // is.
                String lsmc = String.valueOf(ctemp.get("surname"));
                String fzbjs = String.valueOf(map.get("classCount"));
                String zdxss = String.valueOf(map.get("studentCount"));
                String fbzys = String.valueOf(map.get("homeworkPublishCount"));
                String xswcl = String.valueOf(map.get("homeworkCompleteRate"));
                String lsdps = String.valueOf(map.get("homeworkCommentCount"));
                String lsdpl = String.valueOf(map.get("homeworkCommentRate"));

                lsmc_text.setText("" + lsmc);
                fzbjs_text.setText("" + fzbjs);
                zdxss_text.setText("" + zdxss);
                fbzys_text.setText("" + fbzys);
                xswcl_text.setText("" + xswcl);
                lsdps_text.setText("" + lsdps);
                lsdpl_text.setText("" + lsdpl);

                more_linear.addView(view);
            }
        }
    }

    /**
     * Only the back button is handled; any other id is ignored.
     */
    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                this.finish();
                break;

        }
    }
}
