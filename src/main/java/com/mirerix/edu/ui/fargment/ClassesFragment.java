/*
 * Builds the classes tab of the home screen in code and fills it from the server. onCreate reads
 * the token and school role from the fragment arguments and registers the WeChat API. onCreateView
 * stacks a header image, a menu, a homework list, a course list and a class list inside a
 * pull-to-refresh scroll view, then calls banner(). banner() runs on the application's
 * single-thread executor and chains the blocking requests in getAppInfo and getBannerInfo, while
 * work() and courser() start callback requests, and courser's callback then calls myclass().
 * Results reach the UI through the handler or SystemTools.runOnUIThread, and the role string
 * "Teacher" switches menus, homework endpoints and click targets.
 */
package com.mirerix.edu.ui.fargment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseFragment;
import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.homework.GetAllMyHomeworkResult;
import com.mirerix.edu.dataserver.result.homework.HomeworkBean;
import com.mirerix.edu.model.Classes;
import com.mirerix.edu.model.Course;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.tools.WxShareUtils;
import com.mirerix.edu.ui.activities.classes.ClassDetailctivity;
import com.mirerix.edu.ui.activities.classes.CreateClassActivity;
import com.mirerix.edu.ui.activities.classes.InteractiveRoomActivity;
import com.mirerix.edu.ui.activities.classes.MyClassListActivity;
import com.mirerix.edu.ui.activities.course.CourseInfoActivity;
import com.mirerix.edu.ui.activities.course.CourseListActivity;
import com.mirerix.edu.ui.activities.homework.CorrectionTaskActivity;
import com.mirerix.edu.ui.activities.homework.HomeworkListActivity;
import com.mirerix.edu.ui.activities.homework.RankListActivity;
import com.mirerix.edu.ui.activities.live.LiveBroadListActivity;
import com.mirerix.edu.ui.activities.made.MadeListActivity;
import com.mirerix.edu.ui.activities.meater.DubbingInfoActivity;
import com.mirerix.edu.ui.activities.meater.PictureDubbingActivity;
import com.mirerix.edu.ui.activities.meater.VideoDubbingDoActivity;
import com.mirerix.edu.ui.activities.notice.NoticeListActivity;
import com.mirerix.edu.ui.activities.notice.WorkShowListActivity;
import com.mirerix.edu.ui.activities.simplemessageset.SimpleMessageSetActivity;
import com.mirerix.edu.ui.activities.student.AddStudentActivity;
import com.mirerix.edu.ui.cell.classes.ClassCourseCell;
import com.mirerix.edu.ui.cell.classes.ClassesCourseView;
import com.mirerix.edu.ui.cell.classes.ClassesMenuView;
import com.mirerix.edu.ui.cell.classes.ClassesWorkCell;
import com.mirerix.edu.ui.cell.classes.ClassessWorkView;
import com.mirerix.edu.ui.cell.classes.MyClassCell;
import com.mirerix.edu.ui.cell.classes.MyClasssesView;
import com.mirerix.edu.ui.component.CusScrollView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassesFragment extends BaseFragment {

    /**
     * Header image; it starts with a bundled background, and getBannerInfo later replaces it with
     * the cover of the first banner returned.
     */
    private ImageView contentBgImg;

    private String userId;
    private String accessToken;
    private String schoolName;
    /**
     * Role string from the arguments; every role check in this class compares it with "Teacher",
     * so any other value, including null, takes the student path.
     */
    private String schoolPosition;

    private MyClasssesView classsesView;
    private ClassessWorkView workView;
    private ClassesCourseView courseView;

    /**
     * Starts empty and is replaced only by myclass, and only when the server returns at least one
     * class; onInvite reads it to decide whether a class must be created first.
     */
    private List<Classes> classList = new ArrayList<>();

    private Context mContext;

    /**
     * Blocking GET helper; its calls are made from the executor thread started in banner(), never
     * from the UI thread in this class.
     */
    public HttpClazz clazz = null;
    /**
     * Set when a pull-to-refresh starts and cleared by endRefresh, so a second pull while a load
     * is running does not queue another banner() run.
     */
    private boolean isRefresh = false;
    private IWXAPI api;

    /**
     * Loading dialog shared by the loading and sharing paths: getAppInfo and shareApp assign it,
     * and the handler's -1 case, myclass and work dismiss it.
     */
    private android.app.AlertDialog dlg;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Creates the WeChat API object at most once, because later calls find api already set and
     * skip both the creation and the app-id registration.
     */
    public void register(Context c) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        if (api == null) {
            api = WXAPIFactory.createWXAPI(c, SystemConsts.WX_APPID, true);

            // 将应用的appId注册到微信
            api.registerApp(SystemConsts.WX_APPID);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here and must carry these four keys; otherwise the
        // fields stay null and the requests go out without a usable token.
        userId = getArguments().getString("userId");
        accessToken = getArguments().getString("accessToken");
        schoolName = getArguments().getString("schoolName");
        schoolPosition = getArguments().getString("schoolPosition");

        // Registration happens in onCreate, before any share button can post a 510 or 520 message
        // to the handler.
        register(getActivity());

        clazz = new HttpClazz();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * messages posted from the executor thread are handled on that thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The share dialog posts 510 and 520, which shareApp maps to scene 1 and scene 0; 110
            // opens class creation; -1 carries an error text in msg.obj.
            switch (msg.what) {
                case 510:
                    shareApp(1);
                    break;
                case 520:
                    shareApp(0);
                    break;
                case 110:
                    Intent intent = new Intent(getActivity(), CreateClassActivity.class);
                    startActivityForResult(intent, 10);
                    break;
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    // Appending "" turns the object into a string, so a null obj becomes the text
                    // "null" rather than throwing before the comparison.
                    String error = SystemTools.filterNull(msg.obj + "");
                    // An error text of exactly "error" is treated as an invalid token and shows
                    // the token dialog instead of a toast.
                    if ("error".equals(error)) {
                        SystemDialog.showTokenDialog(getActivity());
                    } else {
                        SystemTools.Toast(getActivity(), msg.obj + "");
                    }
                    break;
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        FrameLayout layout = new FrameLayout(mContext);
        // The bottom padding of 48 dp keeps the scrolled content clear of whatever sits over the
        // bottom of this fragment's container.
        int dip48 = SystemTools.dp(48);
        layout.setPadding(0, 0, 0, dip48);
        layout.setBackgroundColor(0xffeaeff8);

        swipeRefreshLayout = new SwipeRefreshLayout(mContext);
        layout.addView(swipeRefreshLayout, LayoutHelper.createFrame(-1, -1.0f));

        CusScrollView scrollView = new CusScrollView(mContext);
        scrollView.setMaxHeight(true);
        swipeRefreshLayout.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout contentLayout = new FrameLayout(mContext);
        scrollView.addView(contentLayout, LayoutHelper.createScroll(-1, -1));

        contentBgImg = new ImageView(mContext);
        contentBgImg.setImageResource(R.mipmap.ic_classes_bg);
        contentBgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The header image is 260 high; the rounded panel below starts at 230 and the content
        // column at 175 in the same units, so both overlap the lower part of the image.
        contentLayout.addView(contentBgImg, LayoutHelper.createFrame(-1, 260));

        View corner = new View(mContext);
        SystemTools.setCornerBackground(corner, 25, 25, 0, 0, 0xffeaeff8);
        contentLayout.addView(corner, LayoutHelper.createFrame(-1, -1.0f, Gravity.TOP, 0, 230, 0, 0));

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(linearLayout, LayoutHelper.createFrame(-1, -1.0f, 0.0f, 175.0f, 0.0f, 0.0f));

        ClassesMenuView menuView = new ClassesMenuView(mContext);
        // The menu is built once for the role known at view creation; a role change needs a new
        // view to show other entries.
        menuView.init("Teacher".equals(schoolPosition));
        menuView.setOnClassessMenuListener(onClassessMenuListener);
        linearLayout.addView(menuView, LayoutHelper.createLinear(-1, -2, 15, 0, 15, 0));

        workView = new ClassessWorkView(mContext);
        workView.setOnAllListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeworkListActivity.class);
                startActivity(intent);
            }
        });
        workView.setOnItemClickListener(onWorkListener);
        linearLayout.addView(workView, LayoutHelper.createLinear(-1, -2, 15, 12, 15, 0));

        courseView = new ClassesCourseView(mContext);
        courseView.setOnAllListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CourseListActivity.class);
                startActivity(intent);
            }
        });
        courseView.setOnItemClickListener(onCourseListener);
        linearLayout.addView(courseView, LayoutHelper.createLinear(-1, -2, 15, 12, 15, 0));

        classsesView = new MyClasssesView(mContext);
        classsesView.setOnAllListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyClassListActivity.class);
                startActivity(intent);
            }
        });
        classsesView.setOnClassesCellListener(onClassesCellListener);
        // Only the class list gets a bottom margin of 20, which leaves space under the last card
        // when the page is scrolled to the end.
        linearLayout.addView(classsesView, LayoutHelper.createLinear(-1, -2, 15, 12, 15, 20));

        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Guarded by isRefresh; the flag is cleared only by endRefresh, which banner()
                // reaches on both its null and its parsed result paths.
                if (!isRefresh) {
                    isRefresh = true;
                    banner();
                }
            }
        });

        // The first load runs with isRefresh still false, so the endRefresh at its end leaves the
        // flag alone and stops no spinner.
        banner();
        return layout;
    }


    private ClassesMenuView.OnClassessMenuListener onClassessMenuListener = new ClassesMenuView.OnClassessMenuListener() {
        @Override
        public void onCourse() {
            Intent intent = new Intent(getActivity(), CourseListActivity.class);
            startActivity(intent);
        }

        @Override
        public void onInvite() {
            // With no loaded class there is nobody to invite, so the user is offered class
            // creation instead of the add-student screen.
            if (classList == null || classList.isEmpty()) {
                showIntoSetDialog();
            } else {
                Intent intent = new Intent(getActivity(), AddStudentActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onLive() {
            Intent intent = new Intent(getActivity(), LiveBroadListActivity.class);
            startActivity(intent);
        }

        @Override
        public void onClassRom() {
            Intent intent = new Intent(getActivity(), InteractiveRoomActivity.class);
            startActivity(intent);
        }

        @Override
        public void onCourseTable() {
            Intent intent = new Intent(getActivity(), MadeListActivity.class);
            startActivity(intent);
        }

        @Override
        public void onCharts() {
            Intent intent = new Intent(getActivity(), RankListActivity.class);
            startActivity(intent);

        }

        @Override
        public void onNotic() {
            Intent intent = new Intent(getActivity(), NoticeListActivity.class);
            startActivity(intent);
        }

        @Override
        public void onShare() {
            // The dialog receives the handler and reports the chosen target back through messages
            // 510 or 520.
            SystemDialog.showWXShareDialog(getActivity(), handler);
        }

        @Override
        public void onWorkShow() {
            Intent intent = new Intent(getActivity(), WorkShowListActivity.class);
            startActivity(intent);
        }

        @Override
        public void classWork() {
            Intent intent = new Intent(getActivity(), HomeworkListActivity.class);
            startActivity(intent);
        }
    };

    private BaseListAdapter.OnItemClickListener<HomeworkBean, ClassesWorkCell> onWorkListener = new BaseListAdapter.OnItemClickListener<HomeworkBean, ClassesWorkCell>() {
        @Override
        public void onClick(final HomeworkBean homeWrok, int position, ClassesWorkCell cell) {
            if (homeWrok == null) {
                return;
            }
            final long lessonId = homeWrok.lessonId;
            final long homeworkId = homeWrok.id;
            final String className = homeWrok.className;
            final int homeworkType = homeWrok.homeworkType;
            if ("Teacher".equals(schoolPosition)) {
                startActivityForResult(CorrectionTaskActivity.newIntent(getActivity(), homeworkId, className, homeworkType), 10);
            } else {
                if (homeWrok.isMyComplete) {
                    // onOk is the view choice: a type 2 homework has no dubbing to view, so it is
                    // reopened with doHomework, while other types open the stored dubbing by
                    // myDubbingId.
                    SystemDialog.showConfirmDialog(getActivity(), "你已完成此作业？", "查看", "重做", new SystemDialog.OnDialogListener() {
                        @Override
                        public void onOk() {
                            if (homeWrok.homeworkType == 2) {
                                doHomework(homeworkType, lessonId, homeworkId, homeWrok.simpleMessageSetId);
                            } else {
                                viewDubbingHomework(homeWrok.myDubbingId);
                            }
                        }

                        @Override
                        public void onCancel() {
                            // The cancel button is the redo choice, so it starts the homework
                            // again with the same arguments as a first attempt.
                            doHomework(homeworkType, lessonId, homeworkId, homeWrok.simpleMessageSetId);
                        }
                    });
                } else {
                    doHomework(homeworkType, lessonId, homeworkId, homeWrok.simpleMessageSetId);
                }
            }
        }
    };

    private BaseListAdapter.OnItemClickListener<Course, ClassCourseCell> onCourseListener = new BaseListAdapter.OnItemClickListener<Course, ClassCourseCell>() {
        @Override
        public void onClick(Course course, int position, ClassCourseCell cell) {
            if (course == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), CourseInfoActivity.class);
            // The course id is sent as a string extra, whatever numeric type getId returns.
            intent.putExtra("id", String.valueOf(course.getId()));
            startActivity(intent);
        }
    };

    private MyClassCell.OnClassesCellListener onClassesCellListener = new MyClassCell.OnClassesCellListener() {
        @Override
        public void onCopy(Classes item) {
            if (item == null) {
                return;
            }
            // The toast appears only when setClipboard reports success; a failed copy shows
            // nothing.
            if (SystemTools.setClipboard(getActivity(), item.getInviteCode())) {
                SystemTools.Toast(getActivity(), "复制成功");
            }
        }

        @Override
        public void onAdd(Classes item) {
            if (item == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), AddStudentActivity.class);
            // The "code" extra of "1" is only set here, when a specific class is chosen; the
            // menu's invite path opens the same screen without it or a class id.
            intent.putExtra("code", "1");
            intent.putExtra("classId", item.getId());
            startActivityForResult(intent, 10);
        }

        @Override
        public void onItemClick(Classes item) {
            if (item == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), ClassDetailctivity.class);
            intent.putExtra("classId", item.getId());
            intent.putExtra("title",item.getTitle());
            startActivityForResult(intent, 10);
        }
    };

    /**
     * 开始录音或练习作业.
     *
     * @param type 作业类型：0图片配音，1视频配音，2简单消息配置
     */
    void doHomework(int type, long lessonId, long homeworkId, long simpleMessageSetId) {
        // Picks the screen by type; a type other than 0, 1 or 2 starts nothing. Type 1 passes
        // lessonId as a long, type 0 passes it as a string under "id", and both pass the homework
        // id as a string.
        Bundle bundle = null;
        if (type == 1) {//视频配音
            //跳转到小节.
            bundle = new Bundle();
            bundle.putLong("lessonId", lessonId);
            bundle.putString("homeWorkId", homeworkId + "");
            Intent intent = new Intent(getActivity(), VideoDubbingDoActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 10);
        } else if (type == 0) {//图片配音
            bundle = new Bundle();
            bundle.putString("id", lessonId + "");
            bundle.putString("homeWorkId", homeworkId + "");
            Intent intent = new Intent(getActivity(), PictureDubbingActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 10);
        } else if (type == 2) {//简单消息配置作业
            // Only this branch uses startActivity, so finishing a type 2 homework does not return
            // request code 10 to this fragment.
            Intent intent = SimpleMessageSetActivity.newIntent(getActivity(), 0L, homeworkId, 0L, 1);
            startActivity(intent);
        }
    }

    /**
     * 跳转到配音作业详情.
     */
    void viewDubbingHomework(long homeWorkId) {
        Intent intent = DubbingInfoActivity.newIntent(getActivity(), homeWorkId);
        startActivity(intent);
    }

    /**
     * 加载首页顶部banner
     * **/

    public void banner() {
        // All blocking requests of one load run here in sequence, off the UI thread; the
        // single-thread executor also keeps two loads from running their requests at once.
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> m = clazz.getResultGet("https://api.edu-platform.example/api/services/app/Banner/GetAll", accessToken, getActivity());
                // getAppInfo and getBannerInfo run before this method looks at its own result, so
                // they are still called when the first request returned null.
                getAppInfo();
                getBannerInfo();
                // A null map stands for a failed request; the user sees a network toast and the
                // pull-to-refresh spinner is stopped before returning.
                if (m == null) {
                    Message m1 = new Message();
                    m1.what = -1;
                    m1.obj = "网络异常,请重新连接.";
                    handler.sendMessage(m1);
                    endRefresh();
                    return;
                }

                // The "success" value may be a Boolean or a String in the parsed map; converting
                // it with + "" lets both compare equal to "true".
                String status = m.get("success") + "";

                if ("true".equals(status)) {
                    try {
                        Map<String, Object> result = (Map<String, Object>) m.get("result");
                        // Message 1 has no case in the handler, so the successful path changes
                        // nothing on screen.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {

                    }
                } else {
                    Map<String, Object> map = (Map<String, Object>) m.get("error");
                    Message msg = new Message();
                    msg.obj = SystemTools.filterNull(map.get("message") + "");
                    msg.what = -1;
                    handler.sendMessage(msg);
                }

                endRefresh();
            }
        });
    }

    /**
     * Both the flag and the spinner are touched on the UI thread, which keeps them consistent with
     * the onRefresh check that also runs there.
     */
    private void endRefresh() {
        SystemTools.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });
    }

    /**
     * 首页顶部banner
     */

    private void getBannerInfo(){
        // Called on the executor thread from banner(), so this blocking request waits for
        // getAppInfo to return first.
        Map<String, Object> m = clazz.getResultGet("https://api.edu-platform.example/api/services/app/App/GetHomeBannerList", accessToken, getActivity());
        if (m == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }
        String status = m.get("success") + "";
        if ("true".equals(status)) {
            try {
                final
                List<Map<String, Object>> list = (List<Map<String, Object>>) m.get("result");
                // Only the first entry is used; an empty or missing list leaves the bundled header
                // image in place.
                if (list != null && !list.isEmpty()) {
                    // The list is read inside the runnable, which is why it is declared final; the
                    // image load must run on the UI thread because it sets the ImageView.
                    SystemTools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> map = list.get(0);
                            String bannerDateArray = SystemTools.filterNull(map.get("photoCoverUrl") + "");
                            Utils.showImages(mContext, bannerDateArray, contentBgImg);
                        }
                    });
                }
            } catch (Exception e) {

            }
        } else {
            Map<String, Object> map = (Map<String, Object>) m.get("error");
            Message msg = new Message();
            msg.obj = SystemTools.filterNull(map.get("message") + "");
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }


    /**
     * Shown only from onInvite when no class is loaded; it reuses a two-button layout, hides its
     * cancel button and relabels the confirm button.
     */
    private void showIntoSetDialog() {
        ViewGroup v_group = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_is_two_show, null);
        v_group.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView ok = v_group.findViewById(R.id.dialog_is_two_show_ok);
        TextView cancel = v_group.findViewById(R.id.dialog_is_two_show_cancel);
        ImageView iv = v_group.findViewById(R.id.dialog_is_two_show_iv);

        TextView contont = v_group.findViewById(R.id.name);
        contont.setText("当前没有班级，请先创建班级，然后再邀请学生");
        ok.setText("立即创建");


        final Dialog dialog = new Dialog(getActivity());
        //去掉标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v_group);
        dialog.show();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // With the cancel button hidden, the close icon is the only way out besides creating a
        // class or the usual dialog dismissal.
        cancel.setVisibility(View.GONE);

        // The dialog is cancelled before class creation starts, so it is not left over the page
        // when the user comes back with request code 10.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(), CreateClassActivity.class);
                startActivityForResult(intent, 10);
            }
        });


        Window dialogWindow = dialog.getWindow();

        // The dialog is pinned to the top of the screen instead of centered.
        dialogWindow.setGravity(Gravity.TOP);
        //去掉边框
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        //设置外距
        dialogWindow.getDecorView().setPadding(100, 200, 100, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width must be MATCH_PARENT for the side padding of 100 to define the visible width of
        // the dialog.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
    }

    /**
     * 加载APP信息（分享数据），并加载作业与课程列表，失败时发送-1网络异常提示语
     **/
    public void getAppInfo() {
        //加载中弹框
        SystemTools.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created on the UI thread while this method goes on with its
                // blocking request on the executor thread, so dlg may still be null briefly after
                // this call.
                dlg = SystemDialog.initDownloadProcessBar(mContext, "正在加载...");
            }
        });


        // A null result posts the -1 message, whose handler case dismisses the loading dialog
        // before showing the toast.
        Map<String, Object> m = clazz.getResultGet("https://api.edu-platform.example/api/services/app/App/GetAppInfo", accessToken, getActivity());
        if (m == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }

        // 作业列表
        work();

        // 课程列表（完成后加载班级列表）
        courser();


        String status = m.get("success") + "";
        if ("true".equals(status)) {
            try {
                // 保存分享数据
                map = (Map<String, Object>) m.get("result");
                WxShareUtils.setShareData(map);
            } catch (Exception e) {

            }
        } else {
            Map<String, Object> mapM = (Map<String, Object>) m.get("error");
            Message msg = new Message();
            msg.obj = SystemTools.filterNull(mapM.get("message") + "");
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }

    //班级
    public void myclass() {
        // Called only from courser's callback, so the class list loads after the course request
        // answers; its callback also dismisses the loading dialog.
        MyApplication.apiClient.getClassessList(new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                if (result.isOk()) {
                    List<Classes> list = (List<Classes>) result.getResult();
                    // An empty or missing list leaves both the class view and classList as they
                    // were, so classes from an earlier load stay on screen.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    for (Classes item : list) {
                        // Each class is flagged with the current role before it reaches the view,
                        // so its cells can choose role-specific content.
                        item.setTeacher("Teacher".equals(schoolPosition));
                    }
                    classsesView.setVisibility(View.VISIBLE);
                    classsesView.setData(list);
                    classList = list;
                }
            }
        });
    }

    //课程
    public void courser() {
        // The course request is for the current year and month, both sent as strings.
        String year = SystemTools.filterNull(String.valueOf(SystemTools.getYear()));
        String month = SystemTools.filterNull(String.valueOf(SystemTools.getMonth()));
        MyApplication.apiClient.getCourseList(year, month, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                // myclass is called before the result is checked, so the class list also loads
                // when the course request fails.
                myclass();
                if (result.isOk()) {
                    List<Course> list = (List<Course>) result.getResult();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    courseView.setVisibility(View.VISIBLE);
                    courseView.setData(list);
                }
            }
        });
    }

    //作业
    public void work() {
        // Teachers get homework they assigned with IsCommentAll=false, and students get their own
        // homework with IsComplete=false; both ask for the first page, SkipCount 0, of at most 10
        // items.
        boolean isTeacher = "Teacher".equals(schoolPosition);

        GetRequest request = EasyHttp.get(isTeacher
                ? "https://api.edu-platform.example/api/services/app/Homework/GetAllMyAssignedHomework"
                : "https://api.edu-platform.example/api/services/app/Homework/GetAllMyHomework");
        request.headers("Authorization", "Bearer " + accessToken)
                .params("SkipCount", "0")
                .params("MaxResultCount", String.valueOf(10))
                .params(isTeacher ? "IsCommentAll" : "IsComplete", "false")
                .execute(new CallBackProxy<MyApiResult<GetAllMyHomeworkResult>, GetAllMyHomeworkResult>(new MyCallBack<GetAllMyHomeworkResult>() {
                    @Override
                    public void onError(ApiException e, MyApiResult apiResult) {
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        // The spinner is stopped here directly, without going through endRefresh.
                        SystemTools.Toast(getActivity(), e.getDisplayMessage());
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(GetAllMyHomeworkResult res) {
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        // An empty result hides the homework card, so an earlier list does not
                        // stay visible after a refresh that returns nothing.
                        if (res.items.size() > 0) {
                            workView.setVisibility(View.VISIBLE);
                            workView.setData(res.items, "Teacher".equals(schoolPosition));
                        } else {
                            workView.setVisibility(View.GONE);
                        }
                    }
                }) {
                });
    }

    /************************************分享功能****************************************/

    private Map<String, Object> map = new HashMap<>();


    /**
     * 分享微信好友：
     * scene == 0
     * <p/>
     * 分享到微信朋友圈
     * scene == 1
     */
    private void shareApp(final int scene) {
        // The map is filled only by a successful getAppInfo; before that the user gets a toast
        // instead of a share.
        if (map == null || map.isEmpty()) {
            SystemTools.Toast(getActivity(), "APP信息获取失败");
            return;
        }

        // All four share values come from the app info map; a missing key is passed through + ""
        // into filterNull.
        final String logo = SystemTools.filterNull(map.get("logoUrl") + "");
        final String infoUrl = SystemTools.filterNull(map.get("shareUrl") + "");
        final String text = SystemTools.filterNull(map.get("shareText") + "");
        final String phone = SystemTools.filterNull(map.get("contact") + "");

        // The progress dialog is stored in dlg and handed to WxShareUtils.shareWeb in both Glide
        // callbacks.
        dlg = SystemDialog.initDownloadProcessBar(getActivity(), "正在分享...");

        Glide.with(getActivity())
                .asBitmap()
                .load(logo)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // scene is 0 for a friend and 1 for the timeline, as set by the handler's
                        // 520 and 510 cases.
                        WxShareUtils.shareWeb(getActivity(), SystemConsts.WX_APPID, infoUrl, text, phone, resource, scene, dlg);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A logo that fails to load still leads to a share, made with a null image
                        // instead of the bitmap.
                        WxShareUtils.shareWeb(getActivity(), SystemConsts.WX_APPID, infoUrl, text, phone, null, scene, dlg);
                    }
                });
    }


    /**
     * Data loading starts from onCreateView and pull-to-refresh instead of here, so this hook does
     * nothing.
     */
    @Override
    protected void lazyLoad() {

    }
}
