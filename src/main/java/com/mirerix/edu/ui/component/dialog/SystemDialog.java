/*
 * Builds the app's dialogs in code and shows each one at once. Confirm and choice dialogs report
 * through send, which posts a Message with a fixed what code and an optional obj to the caller's
 * Handler. Other dialogs call an OnDialogListener or write into a TextView. The date dialogs share
 * newWheels, which builds rows of NumberPicker wheels, and wheelDate, which reads them back as
 * text. The recording sheet gives its views the ids that RecorderUtils looks up, and it clears the
 * SharedPreferences entries that the recording later fills.
 */
package com.mirerix.edu.ui.component.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.R;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.RecorderUtils;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.SelTeachAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's dialogs. Most of them report back through the caller's Handler; the message codes
 * are the ones the callers' handleMessage switch on (see each method).
 */
public class SystemDialog {

    /** onOk is the confirm button, onCancel the other button. */
    public interface OnDialogListener {
        void onOk();

        void onCancel();
    }

    /** Loading spinner with a text, already shown. Callers dismiss it when their work ends. */
    public static AlertDialog initDownloadProcessBar(Context context, String text) {
        // The spinner and the text sit side by side, with the text indented 15dp from the spinner.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(SystemTools.dp(20), SystemTools.dp(20), SystemTools.dp(20), SystemTools.dp(20));
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(16);
        textView.setPadding(SystemTools.dp(15), 0, 0, 0);
        layout.addView(textView);
        AlertDialog dlg = new AlertDialog.Builder(context).setView(layout).create();
        // Touches outside do not close it. The back key still can, because setCancelable is not
        // called here.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        return dlg;
    }

    /** Progress dialog of the apk download; SplashActivity writes the progress into R.id.down_text. */
    public static AlertDialog downloadProcessBar(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(SystemTools.dp(20), SystemTools.dp(20), SystemTools.dp(20), SystemTools.dp(20));
        layout.addView(new ProgressBar(context));
        TextView downText = new TextView(context);
        // The id lets the view be found through the dialog so its placeholder text can be
        // replaced.
        downText.setId(R.id.down_text);
        downText.setText("安装包下载中...");
        downText.setTextSize(16);
        downText.setPadding(0, SystemTools.dp(10), 0, 0);
        layout.addView(downText);
        AlertDialog dlg = new AlertDialog.Builder(context).setTitle("正在更新").setView(layout).create();
        // Neither the back key nor an outside touch closes it, so it stays up until the caller
        // dismisses it.
        dlg.setCancelable(false);
        dlg.show();
        return dlg;
    }

    /** Login expired: OK logs out and goes back to the login screen. */
    public static void showTokenDialog(final Activity activity) {
        // The dialog cannot be cancelled and has a single button, so the only way out is logging
        // out through SystemTools.cancelUser.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("登录已过期,请重新登录.")
                .setCancelable(false)
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemTools.cancelUser(activity);
                    }
                })
                .show();
    }

    /** Confirm: sends what=120, obj=extra on OK. */
    public static void showConfirmDialog(Activity activity, Handler handler, String text, String extra) {
        // obj carries extra unchanged to handleMessage.
        showHandlerConfirm(activity, handler, text, 120, extra);
    }

    public static void showConfirmDialog(Activity activity, String text, String okText, String cancelText,
                                         final OnDialogListener listener) {
        // Each button calls one listener method. Closing the dialog with the back key or an
        // outside touch calls neither.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(text)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOk();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /** Leaving the live room: sends what=120, obj=extra on OK. */
    public static void showCanCelLiveDialog(Activity activity, Handler handler, String text, String extra) {
        showHandlerConfirm(activity, handler, text, 120, extra);
    }

    public static void showCanCelLiveDialog(Activity activity, String text, OnDialogListener listener) {
        // Uses fixed OK and Cancel labels; otherwise it works exactly as showConfirmDialog with a
        // listener.
        showConfirmDialog(activity, text, "确定", "取消", listener);
    }

    /** "Create the account?" after a phone search found nobody: sends what=120 on OK. */
    public static void showStudentDialog(Activity activity, Handler handler, String text) {
        // obj is null, so handleMessage gets only the code.
        showHandlerConfirm(activity, handler, text, 120, null);
    }

    /** Finishing the dubbing: sends what=110 on OK. */
    public static void showSoundDialog(Activity activity, Handler handler, String text) {
        // An empty text falls back to the default prompt about unfinished sentences. A null text
        // is passed through unchanged.
        showHandlerConfirm(activity, handler, "".equals(text) ? "还有句子未完成配音,确定完成吗?" : text, 110, null);
    }

    private static void showHandlerConfirm(Activity activity, final Handler handler, String text,
                                           final int what, final Object obj) {
        // Shared by every Handler-based confirm. Cancel has a null listener and only closes the
        // dialog, so the handler hears only from OK.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(text)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(handler, what, obj);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * sendMessage queues the message, so handleMessage runs later on the Handler's own thread,
     * after the dialog callback has returned.
     */
    private static void send(Handler handler, int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /** Text input: sends what=110, obj=the entered text. */
    public static void showAuctionDialog(Activity activity, Handler handler, String text) {
        showInputDialog(activity, handler, "请输入内容", text, InputType.TYPE_CLASS_TEXT);
    }

    /** Course hours to add to a student: sends what=110, obj=the number as text. */
    public static void showReviseDialog(Activity activity, Handler handler, String text) {
        // The number input type only changes the keyboard. obj is still a String, so the caller
        // must parse it.
        showInputDialog(activity, handler, "修改课时", text, InputType.TYPE_CLASS_NUMBER);
    }

    private static void showInputDialog(final Activity activity, final Handler handler, String title,
                                        String text, int inputType) {
        // Prefilled with text. The value is read only when OK is pressed.
        final EditText edit = new EditText(activity);
        edit.setInputType(inputType);
        edit.setText(text);
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(SystemTools.dp(20), SystemTools.dp(10), SystemTools.dp(20), 0);
        layout.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The null listeners here only create the buttons. Cancel keeps the dialog's default
        // close-on-click.
        final AlertDialog dlg = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
        // Set after show so an empty input keeps the dialog open.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is trimmed, so input of only spaces counts as empty, and the trimmed
                // value is what gets sent.
                String value = edit.getText().toString().trim();
                if ("".equals(value)) {
                    SystemTools.Toast(activity, "请输入内容");
                    return;
                }
                // The dialog is dismissed by hand because this listener replaces the dialog's own
                // dismiss-on-click.
                dlg.dismiss();
                send(handler, 110, value);
            }
        });
    }

    /** Share sheet: 520 = WeChat friend, 510 = Moments. The caller does the sharing. */
    public static void showWXShareDialog(Activity activity, final Handler handler) {
        // setItems closes the dialog after a pick. which is the index in the item array, so index
        // 0 maps to 520 and index 1 to 510.
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(new String[]{"微信好友", "朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(handler, which == 0 ? 520 : 510, null);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Picture source: 110 = camera, 120 = album. */
    public static void showSelectPicDialog(Activity activity, final Handler handler) {
        // Same index mapping as the share sheet: item 0 gives 110 and item 1 gives 120.
        AlertDialog dlg = new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(handler, which == 0 ? 110 : 120, null);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        // getWindow is available once create has run, so the gravity is set before show and the
        // sheet opens at the bottom.
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.show();
    }

    /** Class to move the student to: sends what=120, obj=the class id. */
    public static void showEditClassDialog(Activity activity, final Handler handler,
                                           final List<Map<String, Object>> list) {
        // Names and ids are read from the same map at the same index, so the id of the tapped row
        // is sent. The list is held by reference and must not change while the dialog is open.
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            // String concatenation turns a missing title into the text "null" before filterNull
            // receives it.
            names[i] = SystemTools.filterNull("" + list.get(i).get("title"));
        }
        new AlertDialog.Builder(activity)
                .setTitle("请选择班级")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(handler, 120, SystemTools.filterNull("" + list.get(which).get("id")));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Comment template: sends what=101, obj=its content. */
    public static void showBottomCommectDialog(Activity activity, final Handler handler, String title,
                                               final List<Map<String, Object>> list) {
        // The shown text and the sent text both come from "content" of the same entry, so the
        // handler gets exactly the template that was tapped.
        String[] contents = new String[list.size()];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = SystemTools.filterNull("" + list.get(i).get("content"));
        }
        AlertDialog dlg = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(contents, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(handler, 101, SystemTools.filterNull("" + list.get(which).get("content")));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.show();
    }

    /** Teacher list; SelTeachAdapter sends what=101 with a Map {"name","id"} and closes the dialog. */
    public static void showBottomTeacherDialog(Activity activity, Handler handler, List<Map<String, Object>> list) {
        // The dialog is created before the adapter because SelTeachAdapter takes the dialog to
        // close it. setView after create still takes effect, because the dialog is shown only
        // afterwards.
        AlertDialog dlg = new AlertDialog.Builder(activity)
                .setTitle("请选择授课老师")
                .setNegativeButton("取消", null)
                .create();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new SelTeachAdapter(activity, list, dlg, handler));
        dlg.setView(recyclerView);
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.show();
    }

    /**
     * Recording sheet for RecorderUtils (the view ids it looks up). RecordingService writes the
     * recording into SharedPreferences(SystemConsts.MEDIA_NAME) "audio_path"/"elpased"; OK sends
     * what=110 and the caller reads the path from there.
     */
    public static void showBottomMediaDialog(final Activity activity, final Handler handler) {
        // A path left from an earlier recording must not be taken for this one.
        SharedPreferences.Editor editor = activity.getSharedPreferences(SystemConsts.MEDIA_NAME,
                Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so the old entries are gone before any recording can start.
        editor.remove("audio_path").remove("elpased").commit();

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(SystemTools.dp(20), SystemTools.dp(15), SystemTools.dp(20), SystemTools.dp(15));

        LinearLayout chorShow = newLinear(activity, R.id.chor_show, root);
        Chronometer chronometer = new Chronometer(activity);
        chronometer.setId(R.id.record_audio_chronometer_time);
        chronometer.setTextSize(18);
        chorShow.addView(chronometer);

        LinearLayout videoLin = newLinear(activity, R.id.video_lin, root);
        // Start is visible and end hidden at first. Nothing in this method changes them later.
        ImageView startBtn = newImage(activity, R.id.start_btn, android.R.drawable.ic_btn_speak_now, videoLin);
        ImageView endBtn = newImage(activity, R.id.end_btn, android.R.drawable.ic_media_pause, videoLin);
        endBtn.setVisibility(View.GONE);

        // The playback rows start hidden, and nothing in this method shows them.
        LinearLayout playShow = newLinear(activity, R.id.play_show, root);
        playShow.setVisibility(View.GONE);
        // MediaPlayUtils plays the recording on these.
        TextView currentText = new TextView(activity);
        currentText.setId(R.id.current_progress_text_view);
        currentText.setText("00:00");
        playShow.addView(currentText);
        SeekBar bar = new SeekBar(activity);
        bar.setId(R.id.bar);
        // Zero width with weight 1 lets the seek bar take all the space between the two time
        // labels.
        playShow.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView lengthText = new TextView(activity);
        lengthText.setId(R.id.file_length_text_view);
        lengthText.setText("00:00");
        playShow.addView(lengthText);

        LinearLayout playLin = newLinear(activity, R.id.play_lin, root);
        playLin.setVisibility(View.GONE);
        // The play button needs no variable, since this method sets no listener on it.
        newImage(activity, R.id.play_btn, android.R.drawable.ic_media_play, playLin);
        ImageView nextBtn = newImage(activity, R.id.next_btn, android.R.drawable.ic_media_pause, playLin);
        nextBtn.setVisibility(View.GONE);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setPadding(0, SystemTools.dp(15), 0, 0);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The two buttons split the row equally through newButton's weight of 1.
        TextView closeBtn = newButton(activity, R.id.colse_btn, "取消", buttons);
        TextView okBtn = newButton(activity, R.id.ok_btn, "确定", buttons);

        final AlertDialog dlg = new AlertDialog.Builder(activity).setView(root).create();
        // Leaving only through the two buttons, which are disabled while recording.
        dlg.setCancelable(false);
        // The sheet opens at the bottom. The window exists once create has run.
        dlg.getWindow().setGravity(Gravity.BOTTOM);

        // Called only after every view with an id has been added under root, since the views are
        // looked up there.
        RecorderUtils.init(activity, root);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecorderUtils.startRecording(activity);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // OK carries no obj. The caller reads the path from SharedPreferences, which holds no path
        // unless a recording was written after the clearing above.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                send(handler, 110, null);
            }
        });
        // Both buttons dismiss the dialog, so release runs on either path.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RecorderUtils.release(activity);
            }
        });
        dlg.show();
    }

    /**
     * Builds a full-width row with centred content and adds it to parent right away.
     */
    private static LinearLayout newLinear(Context context, int id, LinearLayout parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setId(id);
        layout.setGravity(Gravity.CENTER);
        parent.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Every icon is a fixed 60dp square.
     */
    private static ImageView newImage(Context context, int id, int resId, LinearLayout parent) {
        ImageView image = new ImageView(context);
        image.setId(id);
        image.setImageResource(resId);
        parent.addView(image, new LinearLayout.LayoutParams(SystemTools.dp(60), SystemTools.dp(60)));
        return image;
    }

    /**
     * Zero width with weight 1 makes the buttons in one row share its width equally.
     */
    private static TextView newButton(Context context, int id, String text, LinearLayout parent) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, SystemTools.dp(10), 0, SystemTools.dp(10));
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Wheel picker with `type` columns: 3 = year/month/day, 5 = plus hour/minute. Sends `what`
     * with obj "yyyy/MM/dd" or "yyyy/MM/dd HH:mm" (callers turn "/" into "-").
     */
    public static void showWhellViewDialog(Activity activity, Handler handler, String title, int what, int type) {
        // Starts at the current date and time.
        showWheels(activity, handler, title, what, type, Calendar.getInstance());
    }

    /**
     * As above, starting at date. The caller (SchedulDetailActivity) passes a date whose
     * Calendar.MONTH holds the 1-based month (it adds one before calling); month 0 there means
     * December of the year before.
     */
    public static void showWhellViewDialog(Activity activity, Handler handler, String title, int what, int type,
                                           Date date) {
        // With no date, the picker starts at the current time.
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            // For example, MONTH 2 with day 30 is taken as the caller's February, so the result is
            // February with the day clamped to 28 or 29. MONTH 0 becomes December of the year
            // before.
            if (month == 0) {
                month = 12;
                year--;
            }
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // The day is set to 1 first, so setting a shorter month cannot roll a day such as 31
            // into the next month before the maximum is read.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            // Clamps the original day to the length of the chosen month.
            cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        showWheels(activity, handler, title, what, type, cal);
    }

    private static void showWheels(Activity activity, final Handler handler, String title, final int what,
                                   final int type, Calendar cal) {
        // Any type other than 5 gives only the three date wheels.
        final NumberPicker[] wheels = newWheels(activity, cal, type == 5);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView((View) wheels[0].getParent())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The date comes first with "/" as separator. For type 5, hour 9 and
                        // minute 7 then append " 09:07".
                        String text = wheelDate(wheels, "/");
                        if (type == 5) {
                            text += String.format(Locale.US, " %02d:%02d", wheels[3].getValue(), wheels[4].getValue());
                        }
                        send(handler, what, text);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Start and end date of the teaching summary: sends what=110 with a Map {"startTime","endTime"}
     * in "yyyy-MM-dd HH:mm:ss" (start of the first day to end of the last day).
     */
    public static void showCanelTimeDialog(Activity activity, final Handler handler, String text) {
        // The start defaults to day 1 of the current month and the end to today, so OK without
        // changes covers the month so far.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        final NumberPicker[] startWheels = newWheels(activity, start, false);
        final NumberPicker[] endWheels = newWheels(activity, Calendar.getInstance(), false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        addLabel(activity, layout, "开始日期");
        layout.addView((View) startWheels[0].getParent());
        addLabel(activity, layout, "结束日期");
        layout.addView((View) endWheels[0].getParent());
        new AlertDialog.Builder(activity)
                .setTitle("选择时间")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, Object> map = new HashMap<>();
                        // The fixed times widen the chosen days to cover them in full.
                        map.put("startTime", wheelDate(startWheels, "-") + " 00:00:00");
                        map.put("endTime", wheelDate(endWheels, "-") + " 23:59:59");
                        send(handler, 110, map);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Date picker writing "yyyy-MM-dd" into target's text and "yyyy-MM-dd 00:00:00" into its tag. */
    public static void showBottomCalendarDialog(Activity activity, String title, final TextView target) {
        // Starts at today. The result is written straight into target, so no Handler is involved.
        final NumberPicker[] wheels = newWheels(activity, Calendar.getInstance(), false);
        AlertDialog dlg = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView((View) wheels[0].getParent())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String day = wheelDate(wheels, "-");
                        target.setText(day);
                        // The tag keeps a full timestamp for code that reads it, while the text
                        // shows only the day.
                        target.setTag(day + " 00:00:00");
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.show();
    }

    /**
     * Adds a left-indented caption above a wheel row.
     */
    private static void addLabel(Context context, LinearLayout layout, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setPadding(SystemTools.dp(20), SystemTools.dp(10), 0, 0);
        layout.addView(label);
    }

    /**
     * Used by every wheel except the year, so a value of 5 shows as 05.
     */
    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    /**
     * Year, month, day (and hour, minute when withTime) wheels in one horizontal row, which is
     * their common parent. The day wheel follows the length of the chosen month.
     */
    private static NumberPicker[] newWheels(Context context, Calendar cal, boolean withTime) {
        // The row is the wheels' only parent, and callers use it as the dialog's view.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        final NumberPicker[] wheels = new NumberPicker[withTime ? 5 : 3];
        // Holds the min and max for each wheel, in wheel order. The day maximum comes from cal's
        // own month, so the first range already fits the starting month.
        int[][] ranges = {{1900, 2100}, {1, 12}, {1, cal.getActualMaximum(Calendar.DAY_OF_MONTH)}, {0, 23}, {0, 59}};
        // Calendar.MONTH is 0-based, hence the +1, so the wheel shows 1 to 12.
        int[] values = {cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)};
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            wheel.setValue(values[i]);
            // The year stays unformatted; the other wheels pad to two digits.
            if (i > 0) {
                wheel.setFormatter(TWO_DIGITS);
            }
            // The year wheel gets weight 1.4 against 1 for the others, so it is wider.
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 1.4f : 1));
            wheels[i] = wheel;
        }
        // Recomputes the day range from the year and month wheels. Month 2 gives 29 in a leap year
        // and 28 otherwise. The hour and minute wheels have no listener.
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                // clear drops the current time and day, so set yields the first of the chosen
                // month with no overflow from today's fields.
                c.clear();
                c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
                wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        wheels[0].setOnValueChangedListener(monthChange);
        wheels[1].setOnValueChangedListener(monthChange);
        return wheels;
    }

    /**
     * Pads the year to four digits and the month and day to two. Month 3 and day 5 with "-" end in
     * "-03-05".
     */
    private static String wheelDate(NumberPicker[] wheels, String sep) {
        return String.format(Locale.US, "%04d%s%02d%s%02d", wheels[0].getValue(), sep, wheels[1].getValue(), sep,
                wheels[2].getValue());
    }
}
