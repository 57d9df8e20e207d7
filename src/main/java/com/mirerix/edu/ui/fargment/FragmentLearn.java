/*
 * Shows the school's teachers as a list of statistic cards. onCreate reads userId, accessToken and
 * schoolName from the arguments. onCreateView builds a frame holding a background image, an action
 * bar with an add-teacher link, and the inflated learn_main content. onViewCreated binds the views
 * and starts a background thread running teacherList, which fetches the teachers, stores them in
 * list and posts code 1 or -1 to handler. On code 1 the handler runs initClass to rebuild the
 * cards; on -1 it shows an error. The list field is written on the worker thread and read by
 * initClass only after that message arrives.
 */
package com.mirerix.edu.ui.fargment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseFragment;
import com.mirerix.edu.base.ContextManager;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.activities.AddTeacherActivity;
import com.mirerix.edu.ui.activities.classes.TeacherGeneralActivity;
import com.mirerix.edu.ui.activities.classes.TeacherMoreActivity;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
  学习
 * */
public class FragmentLearn extends BaseFragment {

    public ContextManager manager=null;
    /**
     * Loading dialog built in onViewCreated; each handler branch dismisses it, whether the fetch
     * succeeded or failed.
     */
    private AlertDialog dlg = null;
    public HttpClazz clazz=null;

    private ActionBarView actionBarView;
    private View view;		//布局view
    private LinearLayout more;
    private TextView learn_title;
    private SwipeRefreshLayout swipeLayout;
    private ScrollView  sView;
    private TextView common_tv_title;
    private LinearLayout liear;
    private LinearLayout learn_linear;

    private String userId="";
    private String accessToken="";
    private String schoolName="";

    /**
     * Teacher entries from the last successful fetch; each is a map with a nested userFk map plus
     * count and rate fields.
     */
    private List<Map<String,Object>>   list=new ArrayList<Map<String,Object>>();

    /**
     * Stays 1 in this class, so initClass clears learn_linear and rebuilds every card on each
     * result.
     */
    private int page=1;
    private boolean isRefresh = false;

    private String  Keyword="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Children are stacked in the order added: the background image first, then the action
        // bar, then the content, with each later child drawn over the earlier ones.
        FrameLayout container1 = new FrameLayout(getActivity());
        container1.setBackgroundColor(0xfff3f8fb);

        ImageView bccImage=new ImageView(getActivity());
        bccImage.setImageResource(R.mipmap.ic_blue_arcbg);
        bccImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        container1.addView(bccImage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        actionBarView = new ActionBarView(getActivity());
        actionBarView.setBackViewIcon(0);

        TextView tview=new TextView(getActivity());
        tview.setTextSize(14);
        tview.setTextColor(0xffffffff);
        tview.setText("添加老师");
        tview.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), AddTeacherActivity.class);
                startActivity(intent);
            }

        });
        actionBarView.addRightContentView(tview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        actionBarView.setBackGraound(0);

        actionBarView.showDivLine(false);
        FrameLayout.LayoutParams params;
        // 添加ActionBar
        params = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,  48);
        // On API 21 and above, the bar is pushed down by the status bar height so it sits below
        // the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            params.topMargin = SystemTools.getStatusBarHeight(getActivity());
        }

        container1.addView(actionBarView, params);

        View views = inflater.inflate(R.layout.learn_main, container1, false);
        // The content fills the frame, with margins passed to LayoutHelper so it clears the action
        // bar and the bottom edge.
        FrameLayout.LayoutParams params2 =LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 10, 80, 10, 50);
        container1.addView(views,params2);

        return container1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clazz=new HttpClazz();

        // The fragment needs arguments carrying these three keys; getArguments() returning null
        // would throw here.
        userId=getArguments().getString("userId");
        accessToken=getArguments().getString("accessToken");
        schoolName=getArguments().getString("schoolName");

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view=view;
        actionBarView.setTitleViewText(schoolName);
        swipeLayout= view.findViewById(R.id.swipeLayout);
        liear= view.findViewById(R.id._load_more_liear);
        sView = view.findViewById(R.id.sView);

        learn_linear= view.findViewById(R.id.learn_linear);
        more= view.findViewById(R.id.more_btn);
        learn_title= view.findViewById(R.id.learn_title);
        SystemTools.setTextBold(learn_title, true);

        more.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), TeacherMoreActivity.class);
                startActivity(intent);
            }

        });

        // The fetch runs off the main thread because getResultGet does a blocking network call;
        // its result returns through handler.
        dlg = SystemDialog.initDownloadProcessBar(getActivity(), "正在加载...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                teacherList();
            }
        }).start();

    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment. That lets teacherList hand its results back from its worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if(dlg != null){
                        dlg.dismiss();
                    }
                    // msg.obj holds the network message, the data message, or the server's
                    // error.message. If it reads "error", the token dialog is shown instead of a
                    // toast.
                    String error = SystemTools.filterNull(""+msg.obj);
                    if("error".equals(error)){
                        SystemDialog.showTokenDialog(getActivity());
                    }else if(getActivity() != null){
                        SystemTools.Toast(getActivity(), ""+msg.obj);
                    }
                    break;
                case 1:
                    if(dlg != null){
                        dlg.dismiss();
                    }
                    // Skips the rebuild when the fragment is no longer attached, since initClass
                    // needs getActivity() to inflate rows.
                    if(getActivity() != null){
                        initClass();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 老师
     *
     * */
    public void teacherList() {
        // Runs on a worker thread. A null map means the request failed; otherwise the success
        // field picks between the result list and the server's error message. Every outcome ends
        // in exactly one handler message.
        String api="/api/services/app/Teacher/GetAllTeachingIndex";
        Map<String,Object> map = clazz.getResultGet("https://api.school.example"+api, accessToken,getActivity());
        if(map == null){
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
        }else{
            String  args=""+map.get("success");
            if("true".equals(args)){//请求成功
                try {
                    // A result that is not a List throws ClassCastException here. That case is
                    // reported as a data error and list is left unchanged.
                    list=(List<Map<String,Object>>)  map.get("result");
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "数据异常,请稍后重试.";
                    handler.sendMessage(msg);
                }
            }else{
                // On failure the server's message is forwarded as-is; an error.message of "error"
                // triggers the token dialog in handler.
                Map<String,Object> error = (Map<String,Object>)map.get("error");
                Message msg = new Message();
                String messages = SystemTools.filterNull(""+error.get("message"));
                msg.obj = messages;
                msg.what = -1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Rebuilds the card list on the main thread from list, and re-registers the pull-to-refresh
     * listener on every call, replacing the previous one.
     */
    private void initClass(){

        if(learn_linear!=null&&page==1){
            learn_linear.removeAllViews();
        }

        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        // 刷新动作监听器
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The refresh spinner is stopped right after the thread starts, so it does not
                // wait for the reply. The new data arrives later through handler and initClass.
                if (!isRefresh) {
                    isRefresh = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            teacherList();
                        }
                    }).start();
                    swipeLayout.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });

        if(list!=null&&!list.isEmpty()){
            for (Map<String, Object>  mapObj :list){
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.teacher_item, null);
                View view =  layout.findViewById(R.id.learn_bg);
                GradientDrawable gdd = new GradientDrawable();
                gdd.setStroke(SystemTools.dp(1), 0xffefeff7);
                gdd.setColor(0xffffffff);
                // The radii are four x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left. The leading 0, 0 leaves the top-left corner square, and the other
                // three corners are rounded by 15 dp.
                gdd.setCornerRadii(new float[]{0, 0, SystemTools.dp(15),
                        SystemTools.dp(15), SystemTools.dp(15), SystemTools.dp(15),
                        SystemTools.dp(15), SystemTools.dp(15)});//可以分别设置4个角 也可以选择设置一个四个角都是一样的角度
                view.setBackground(gdd);

                // Teacher identity fields live in the nested userFk map, while the counts and
                // rates sit on the entry itself.
                Map<String,Object>  mapUserFk=(Map<String,Object>)  mapObj.get("userFk");

                // Captured as final so the click listener below can pass it to
                // TeacherGeneralActivity.
                final String   id= SystemTools.filterNull(""+ mapUserFk.get("id"));

                ImageView imgClassFk= layout.findViewById(R.id.head_img);
                String AvatarUrl= ""+mapUserFk.get("avatarUrl");
                Utils.showHeadImageRans( getActivity(), AvatarUrl ,100, imgClassFk);

                TextView name= layout.findViewById(R.id.name);
                // Plain string concatenation is used, so a missing key shows as the text "null".
                name.setText(""+mapUserFk.get("surname"));

                TextView pf= layout.findViewById(R.id.pf);
                pf.setText("教学系统"+mapObj.get("teachingCoefficient"));

                TextView fzbj= layout.findViewById(R.id.fzbj);
                fzbj.setText("班级数: "+mapObj.get("classCount"));

                TextView zdxs= layout.findViewById(R.id.zdxs);
                zdxs.setText("学生数: "+mapObj.get("studentCount"));

                TextView rjwc= layout.findViewById(R.id.rjwc);
                rjwc.setText(""+mapObj.get("homeworkPublishCount"));

                TextView fbs= layout.findViewById(R.id.fbs);
                fbs.setText(""+mapObj.get("homeworkCommentCount"));

                TextView dps= layout.findViewById(R.id.dps);
                dps.setText(""+mapObj.get("homeworkCommentRate"));

                TextView wcl= layout.findViewById(R.id.wcl);
                wcl.setText(""+mapObj.get("homeworkCompleteRate"));

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Bundle b = new Bundle();
                        b.putString("id",id);

                        Intent intent=new Intent(getActivity(), TeacherGeneralActivity.class);
                        intent.putExtras(b);
                        startActivity(intent);

                    }
                });

                learn_linear.addView(layout);
            }
        }else{
            // An empty or null list gets a single placeholder row reading "查无信息" instead of cards.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.no_data_items, null);
            TextView textView=layout.findViewById(R.id.warn_text);
            textView.setText("查无信息");
            learn_linear.addView(layout);
        }


    }

}
