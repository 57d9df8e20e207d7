/*
 * Shows the signed-in user's consumed course hours as a list of rows filled from a paged POST
 * request. onCreate starts a background thread that calls getData. getData posts the request with
 * the current page as skipCount, stores the returned items in list, then signals the handler. On
 * the main thread the handler dismisses the loading dialog and either calls initView to rebuild
 * the rows or shows a toast with the error text. Pull-to-refresh resets page to 0 and repeats the
 * same load.
 */
package com.mirerix.edu.ui.activities.user;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//已消课时
public class MyCancelHoursActivity extends BaseActivity {

    @ViewInject(R.id.inter_show1)//无内容
    private LinearLayout inter_show1;
    @ViewInject(R.id.inter_show2)//有内容
    private LinearLayout inter_show2;
    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.integral_linear)
    private LinearLayout integral_linear;
    @ViewInject(R.id.title)
    private TextView title;

    /**
     * Loading dialog created in onCreate; both handler branches dismiss it, so it stays up until
     * the first response or failure arrives.
     */
    private AlertDialog dlg = null;
    /**
     * Guard flag checked before a refresh starts; it is set and cleared within the same onRefresh
     * call, around starting the thread.
     */
    private boolean isRefresh = false;
    /**
     * Sent directly as skipCount; in the shown code it is only ever set to 0, so initView always
     * clears existing rows before adding new ones.
     */
    private int page = 0;//分页
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("已消课时");
        dlg = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        //下拉刷新
        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefresh) {
                    isRefresh = true;
                    page = 0;
                    //获取已消课时列表
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }).start();
                    // The spinner is hidden right after the thread starts, not when data arrives;
                    // the result still reaches the screen later through the handler.
                    swipeLayout.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });
        //获取已消课时列表
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }).start();
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; what 1 means
     * items are ready in list, what -1 carries an error string in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null != dlg) {
                        dlg.dismiss();
                    }
                    initView();
                    break;
                case -1:
                    if (null != dlg) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(MyCancelHoursActivity.this, msg.obj + "");
                    break;
            }
        }
    };

    //获取已消课时列表
    public void getData() {
        String url = "https://api.edu-platform.example/api/services/app/Profile/CourseTimeList";
        // With page 0 the body is {"skipCount": 0,"maxResultCount": 20}, asking for at most 20
        // items starting at the first.
        String param = "{\"skipCount\": " + page + ",\"maxResultCount\": 20}";
        Map<String, Object> map = clazz.getResultPost(url, param, accessToken, this);
        // A null map is treated as a network failure and reported through the handler with a fixed
        // message.
        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }
        // success is compared as text, so both a Boolean true and the string "true" count as
        // success.
        String success = String.valueOf(map.get("success"));
        if ("true".equals(success)) {
            try {
                Map<String, Object> result = (Map<String, Object>) map.get("result");
                list = (List<Map<String, Object>>) result.get("items");
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
            }
        } else {
            // On a server-reported failure the error object's message goes through filterNull and
            // is shown as a toast by the handler.
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            String mes = SystemTools.filterNull(error.get("message") + "");
            msg.obj = mes;
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }

    public void initView() {
        // Rows are cleared only for the first page, so any later page would be appended beneath
        // the existing rows.
        if (integral_linear != null && page == 0) {
            integral_linear.removeAllViews();
        }

        // inter_show2 holds the rows and inter_show1 the empty-state view; exactly one of them is
        // made visible.
        if (list != null && !list.isEmpty()) {
            inter_show2.setVisibility(View.VISIBLE);
            inter_show1.setVisibility(View.GONE);

            int n = 0;

            for (Map<String, Object> item : list) {

                n = n + 1;
                View convertView = getLayoutInflater().inflate(R.layout.stu_inte_item1, null);
                //设置分隔背景
                LinearLayout layout5 = (LinearLayout) convertView.findViewById(R.id.view_bg);
                // Rows alternate white for odd n and greens for even n, but the last row gets a
                // corner drawable matching its parity; with 3 items: white, greens, btn_corner4.
                if (n % 2 == 0) {
                    if (n == list.size()) {
                        layout5.setBackgroundResource(R.drawable.btn_corner2);
                    } else {
                        layout5.setBackgroundResource(R.color.greens);
                    }
                } else {
                    if (n == list.size()) {
                        layout5.setBackgroundResource(R.drawable.btn_corner4);
                    } else {
                        layout5.setBackgroundResource(R.color.white);
                    }
                }

                TextView text1 = (TextView) convertView.findViewById(R.id.text1);//创建时间
                TextView text2 = (TextView) convertView.findViewById(R.id.text2);//备注
                TextView text3 = (TextView) convertView.findViewById(R.id.text3);//消课时数

                text2.setText(item.get("remark") + "");
                String time = SystemTools.dateEdit(SystemTools.filterNull(item.get("createTime") + ""));
                // Keeps the first ten characters of the reformatted time, so the formatted string
                // must be at least ten characters long or substring throws.
                text1.setText(time.substring(0, 10));
                text3.setText(item.get("addedCourseTime") + "");

                integral_linear.addView(convertView);

            }

        } else {
            // An empty result on the first page shows a placeholder saying nothing was found; on a
            // later page only a toast says there is no more.
            if (page == 0) {
                inter_show1.setVisibility(View.VISIBLE);
                inter_show2.setVisibility(View.GONE);
                //加载提示布局
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View convertView = inflater.inflate(R.layout.no_data_items, null);
                TextView warn_text = (TextView) convertView.findViewById(R.id.warn_text);
                warn_text.setText("查无信息");
                inter_show1.removeAllViews();
                inter_show1.addView(convertView);
            } else {
                SystemTools.Toast(MyCancelHoursActivity.this, "没有更多内容了");
            }
        }
    }

    public void clickBtn(View v) {
        switch (v.getId()) {
            case R.id.back_pre://返回

                this.finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cancel_hours;
    }
}
