/*
 * Builds the "me" profile screen in code: an arc image behind an action bar and a scroll view that
 * holds teacher and student header and menu views, followed by a list of setting cells that open
 * other screens. init reads the user id, access token and school position from the fragment
 * arguments and shows either the teacher pair or the student pair of views. It then opens a
 * loading dialog and queues getData on the shared single-thread executor. getData and getAppInfo
 * make blocking HTTP GET calls off the main thread. They post their results back through
 * SystemTools.runOnUIThread, and each of those callbacks dismisses whatever dialog the shared dlg
 * field holds at that moment. Editing the profile starts PersonalDataActivity with request code
 * 10, and a result code of 10 reloads the user info.
 */
package com.mirerix.edu.ui.fargment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseFragment;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.ForgetPwdActivity;
import com.mirerix.edu.ui.activities.other.WapActivity;
import com.mirerix.edu.ui.activities.other.WebViewInfoActivity;
import com.mirerix.edu.ui.activities.user.ComProblemActivity;
import com.mirerix.edu.ui.activities.user.CustomerServiceActivity;
import com.mirerix.edu.ui.activities.user.MyCollectionActivity;
import com.mirerix.edu.ui.activities.user.PersonalDataActivity;
import com.mirerix.edu.ui.activities.user.SettingActivity;
import com.mirerix.edu.ui.cell.SettingCell;
import com.mirerix.edu.ui.cell.me.MeStuHeadView;
import com.mirerix.edu.ui.cell.me.MeStuMenuView;
import com.mirerix.edu.ui.cell.me.MeTeaHeadView;
import com.mirerix.edu.ui.cell.me.MeTeaMenuView;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.DivLinView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.HashMap;
import java.util.Map;

public class MeFragment extends BaseFragment {
    /**
     * Holds the "result" map from the last successful user-info response; it is replaced on the UI
     * thread in getData.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Each loading dialog is stored here, replacing the previous one, and every callback dismisses
     * only the dialog referenced at the time it runs.
     */
    private AlertDialog dlg;
    private Context mContext;
    private HttpClazz clazz;
    private String token, userId, schoolPosition;
    private MeTeaHeadView meTeaHeadView;
    private MeStuHeadView meStuHeadView;
    private MeTeaMenuView meTeaMenuView;
    private MeStuMenuView meStuMenuView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();

        FrameLayout rootView = new FrameLayout(mContext);
        rootView.setBackgroundColor(0xFFFFFFFF);

        ImageView iv = new ImageView(mContext);
        iv.setImageResource(R.mipmap.ic_blue_arcbg);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootView.addView(iv, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        ActionBarView actionBar = new ActionBarView(mContext);
        actionBar.setBackViewIcon(0);
        actionBar.setOnActionBarItemClickListener(onActionBarItemClickListener);
        actionBar.setBackGraound(0);
        actionBar.setTitleViewText("我的");
        actionBar.setRightRes(R.mipmap.ic_setting);
        actionBar.showDivLine(false);
        // The action bar is 48 high. On API 21 and later it is pushed down by the status bar
        // height, while the arc image above still starts at the very top of the frame.
        FrameLayout.LayoutParams lp = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48);
        if (Build.VERSION.SDK_INT >= 21) {
            lp.topMargin = SystemTools.getStatusBarHeight(mContext);
        }
        rootView.addView(actionBar, lp);

        ScrollView sv = new ScrollView((mContext));
        if (Build.VERSION.SDK_INT >= 21) {
            FrameLayout.LayoutParams flp = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT);
            // The scroll view starts below both the status bar and the action bar, so its top
            // margin is the status bar height plus SystemTools.dp(48). Below API 21 only the 48
            // offset is used.
            flp.setMargins(0, SystemTools.getStatusBarHeight(mContext) + SystemTools.dp(48), 0, 0);
            rootView.addView(sv, flp);
        } else {
            rootView.addView(sv, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 0, 48, 0, 0));
        }

        LinearLayout llRoot = new LinearLayout(mContext);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        sv.addView(llRoot, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 48));

        // The teacher and student views are both always added to the layout; init hides one pair
        // based on schoolPosition.
        meTeaHeadView = new MeTeaHeadView(mContext);
        meTeaHeadView.setOnEditeClickListener(onEditeClickListener);
        llRoot.addView(meTeaHeadView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 15, 0, 15, 0));

        meTeaMenuView = new MeTeaMenuView(mContext);
        llRoot.addView(meTeaMenuView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 15, 20, 15, 15));

        meStuHeadView = new MeStuHeadView(mContext);
        meStuHeadView.setOnEditeClickListener(onEditeClickListener);
        llRoot.addView(meStuHeadView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 15, 0, 15, 0));

        meStuMenuView = new MeStuMenuView(mContext);
        llRoot.addView(meStuMenuView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 15, 20, 15, 15));

        DivLinView divLinView = new DivLinView(mContext);
        divLinView.setHeight(SystemTools.dp(10));
        llRoot.addView(divLinView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        SettingCell myCollect = new SettingCell(mContext, "我的收藏");
        myCollect.setLeftIcon(R.mipmap.ic_collect);
        myCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), MyCollectionActivity.class);
                startActivity(mIntent);
            }
        });
        llRoot.addView(myCollect, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        SettingCell myPsw = new SettingCell(mContext, "修改密码");
        myPsw.setLeftIcon(R.mipmap.ic_update_psw);
        myPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, ForgetPwdActivity.class);
                startActivity(mIntent);
            }
        });
        llRoot.addView(myPsw, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        SettingCell myCustomer = new SettingCell(mContext, "联系客服");
        myCustomer.setLeftIcon(R.mipmap.ic_customer);
        myCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), CustomerServiceActivity.class);
                startActivity(mIntent);
            }
        });
        llRoot.addView(myCustomer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        SettingCell myQ = new SettingCell(mContext, "常见问题");
        myQ.setLeftIcon(R.mipmap.ic_question);
        myQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), ComProblemActivity.class);
                startActivity(mIntent);
            }
        });
        llRoot.addView(myQ, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        SettingCell myPrivacy = new SettingCell(mContext, "隐私政策");
        myPrivacy.setLeftIcon(R.mipmap.ic_kcjc);
        myPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy page through the shared interceptor with null extras and
                // leaves the current activity running.
                SystemConsts.interceptor.startActivityNotFinishCurrent(getActivity(), WapActivity.class, null);

            }
        });
        llRoot.addView(myPrivacy, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        SettingCell about = new SettingCell(mContext, "关于我们");
        about.setLeftIcon(R.mipmap.ic_about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loading dialog is shown before the request starts; getAppInfo dismisses it on
                // every outcome.
                dlg = SystemDialog.initDownloadProcessBar(getActivity(), "正在加载...");
                getAppInfo();
            }
        });
        llRoot.addView(about, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 60));

        // This must run after the header and menu views exist, because init sets their visibility
        // and passes the user id to the teacher menu.
        init();

        return rootView;
    }

    private void init() {
        // getArguments() must not be null here. A missing key yields null, and a null
        // schoolPosition is treated as not "Teacher", so the student views show.
        userId = getArguments().getString("userId");
        token = getArguments().getString("accessToken");
        schoolPosition = getArguments().getString("schoolPosition");
        clazz = new HttpClazz();
        // Calling "Teacher".equals on the literal keeps the comparison from throwing when
        // schoolPosition is null.
        meStuHeadView.setVisibility("Teacher".equals(schoolPosition) ? View.GONE : View.VISIBLE);
        meStuMenuView.setVisibility("Teacher".equals(schoolPosition) ? View.GONE : View.VISIBLE);
        meTeaHeadView.setVisibility("Teacher".equals(schoolPosition) ? View.VISIBLE : View.GONE);
        meTeaMenuView.setVisibility("Teacher".equals(schoolPosition) ? View.VISIBLE : View.GONE);
        meTeaMenuView.setUserId(userId);
        dlg = SystemDialog.initDownloadProcessBar(getActivity(), "正在加载...");

        // getData blocks on the network, so it runs on the single-thread executor. Requests queued
        // there run one after another in submission order.
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
    }

    public void getAppInfo() {
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread. The token and the activity are passed to the GET
                // helper, and a null return is treated as a failure below.
                Map<String, Object> result = clazz.getResultGet("https://api.edu-platform.example/api/services/app/App/GetAppInfo", token, getActivity());
                // A null result or a failed response dismisses the dialog and shows a toast.
                if (null == result || !"true".equals(String.valueOf(result.get("success")))) {
                    SystemTools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != dlg)
                                dlg.dismiss();
                            SystemTools.Toast(getActivity(), "APP信息获取失败.");
                        }
                    });
                    return;
                }
                if ("true".equals(String.valueOf(result.get("success")))) {
                    try {
                        // The cast is unchecked. If "result" is not a map, the resulting exception
                        // is caught below, which dismisses the dialog and shows the same failure
                        // toast.
                        final Map<String, Object> appMap = (Map<String, Object>) result.get("result");
                        SystemTools.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != dlg)
                                    dlg.dismiss();
                                if (null == appMap || appMap.isEmpty()) {
                                    SystemTools.Toast(getActivity(), "APP信息获取失败.");
                                } else {
                                    // Concatenating with "" turns a missing aboutInfoUrl into the
                                    // text "null" before filterNull receives it.
                                    String url = SystemTools.filterNull(appMap.get("aboutInfoUrl") + "");
                                    // The page title and the address are passed to
                                    // WebViewInfoActivity as the "name" and "url" extras.
                                    Intent intent = new Intent(getActivity(), WebViewInfoActivity.class);
                                    intent.putExtra("name", "关于我们");
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                }
                            }
                        });
                    } catch (Exception e) {
                        SystemTools.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != dlg)
                                    dlg.dismiss();
                                SystemTools.Toast(getActivity(), "APP信息获取失败.");
                            }
                        });
                    }

                }
            }
        });
    }

    public void getData() {
        // Runs on the executor thread. A null response gets the network-error toast, which is
        // shown with mContext rather than getActivity().
        final Map<String, Object> responseMap = clazz.getResultGet("https://api.edu-platform.example/api/services/app/Profile/GetMyUserInfo", token, getActivity());
        if (responseMap == null) {
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (null != dlg)
                        dlg.dismiss();
                    SystemTools.Toast(mContext, "网络异常");
                }
            });
            return;
        }
        //获取请求是否成功
        if ("true".equals(String.valueOf(responseMap.get("success")))) {
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (null != dlg)
                            dlg.dismiss();
                        // The cast and both setData calls sit inside try, so a badly shaped result
                        // is logged instead of crashing the UI thread. Both header views receive
                        // the data along with the teacher flag, even though one of them is hidden.
                        map = (Map<String, Object>) responseMap.get("result");
                        meTeaHeadView.setData(map, "Teacher".equals(schoolPosition));
                        meStuHeadView.setData(map, "Teacher".equals(schoolPosition));
                    } catch (Exception e) {
                        Logger.e("mefragment", e);
                    }
                }
            });

        } else {
            // The error map may be absent. In that case null + "" becomes the text "null", and
            // that text is passed to filterNull.
            Map<String, Object> error = (Map<String, Object>) responseMap.get("error");
            // The Message is used only as a holder for the error text; it is never sent to a
            // handler.
            final Message msg = new Message();
            msg.obj = SystemTools.filterNull((null == error ? null : error.get("message")) + "");
            final String res = SystemTools.filterNull(msg.obj + "");
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (null != dlg)
                        dlg.dismiss();
                    // If the filtered message equals "error", the token dialog is shown; any other
                    // message is shown as a toast. For example, an error message of "Invalid
                    // password" leads to a toast with that text.
                    if ("error".equals(res))
                        SystemDialog.showTokenDialog(getActivity());
                    else
                        SystemTools.Toast(getActivity(), msg.obj + "");
                }
            });
        }
    }

    /**
     * Data loading already starts from init during onCreateView, so this hook is left empty.
     */
    @Override
    protected void lazyLoad() {
    }

    /**
     * Only the right-hand settings icon does anything; the back and title callbacks do nothing.
     */
    private ActionBarView.OnActionBarItemClickListener onActionBarItemClickListener = new ActionBarView.OnActionBarItemClickListener() {
        @Override
        public void onBackClick() {
        }

        @Override
        public void onTitleClick() {
        }

        @Override
        public void onRightClick() {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch tests the result code, not the request code. A result of 10 opens a new
        // loading dialog and queues another getData call, and every other result code is ignored.
        switch (resultCode) {
            case 10:
                dlg = SystemDialog.initDownloadProcessBar(getActivity(), "正在加载...");
                MyApplication.singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                });
                break;
        }
    }

    /**
     * Shared by the teacher and student header views. Request code 10 is used so that
     * PersonalDataActivity can trigger a reload in onActivityResult.
     */
    private View.OnClickListener onEditeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
            startActivityForResult(intent, 10);
        }
    };
}
