package com.mirerix.edu.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.luck.picture.lib.entity.LocalMedia;
import com.mirerix.edu.consts.SystemConsts;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: units, text, toasts, dates, files, images and session.
 */
public class SystemTools {

    /** Login cache written by LoginActivity and read by the base activities. */
    private static final String USER_CACHE = "cache_of_users";

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * dp to px, rounded up: dp(15) is 45 at density 3.
     */
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }

    /**
     * "" for null and for the text "null" (what String.valueOf makes of a missing key), else the
     * text itself.
     */
    public static String filterNull(String text) {
        if (text == null || "null".equals(text)) {
            return "";
        }
        return text;
    }

    /**
     * true when the text has content, i.e. is neither null, blank nor "null".
     */
    public static boolean checkNull(String text) {
        return text != null && text.trim().length() > 0 && !"null".equals(text);
    }

    /**
     * Short toast; from another thread it is posted to the main thread.
     */
    public static void Toast(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Content of the app-private file name, or "" when there is none.
     */
    public static String readDataFile(Context context, String name) {
        try {
            InputStream in = context.openFileInput(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Writes data to the app-private file name; mode is a Context.MODE_* value.
     */
    public static void writeDataFile(Context context, String name, String data, int mode) {
        try {
            OutputStream out = context.openFileOutput(name, mode);
            out.write(data.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Server ISO time "2018-06-26T21:28:18.3933333+08:00" as "2018-06-26 21:28:18". Text
     * without a 'T' is returned unchanged.
     */
    public static String dateEdit(String date) {
        if (date == null) {
            return "";
        }
        if (date.indexOf('T') < 0) {
            return date;
        }
        String text = date.replace('T', ' ');
        return text.length() > 19 ? text.substring(0, 19) : text;
    }

    /**
     * "yyyy-MM-dd" as its weekday, e.g. "星期三"; "" when the text is no date.
     */
    public static String dateToWeek(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Date part "yyyy-MM-dd" of a server time.
     */
    public static String formatTime(String time) {
        String text = dateEdit(time);
        return text.length() > 10 ? text.substring(0, 10) : text;
    }

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formattedTime(long second) {
        long h = second / 3600;
        long m = second % 3600 / 60;
        long s = second % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Current month, 1..12.
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 00:00 of the first day of the current month.
     */
    public static Date getMonthFirstDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The seven weekdays Monday..Sunday as {"id": 0..6, "name": "一".."日"}.
     */
    public static List<Map<String, Object>> weekData() {
        String[] names = {"一", "二", "三", "四", "五", "六", "日"};
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", i);
            map.put("name", names[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Rounded to the nearest whole number.
     */
    public static int getInt(double value) {
        return (int) Math.round(value);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Image file at path as a Drawable, or null when it cannot be decoded.
     */
    public static Drawable getDiskBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * Filled background with the corner radii in dp: top-left, top-right, bottom-right,
     * bottom-left.
     */
    public static void setCornerBackground(View view, int topLeft, int topRight, int bottomRight, int bottomLeft, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{dp(topLeft), dp(topLeft), dp(topRight), dp(topRight),
                dp(bottomRight), dp(bottomRight), dp(bottomLeft), dp(bottomLeft)});
        view.setBackground(drawable);
    }

    public static void setTextBold(TextView textView, boolean bold) {
        textView.getPaint().setFakeBoldText(bold);
        textView.invalidate();
    }

    /**
     * Cursor drawable before API 29, where TextView has no setter for it.
     */
    public static void setCursorDrable(EditText editText, int drawableRes) {
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.setInt(editText, drawableRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean setClipboard(Activity activity, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * true when every permission is granted; otherwise asks for them and returns false.
     */
    public static boolean verifyAudioPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 1);
                return false;
            }
        }
        return true;
    }

    public static boolean isContainChinese(String text) {
        return text != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(text).find();
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3..9, then nine digits.
     */
    public static boolean isChinaPhoneLegal(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Saves the bitmap at path, as PNG for a .png name and JPEG otherwise.
     */
    public static void storeImageToSDCARD(Bitmap bitmap, String path) {
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(format, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking download of url into dir/fileName; call it off the main thread.
     */
    public static void downLoadImage(String url, String dir, String fileName) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            in = conn.getInputStream();
            out = new FileOutputStream(new File(folder, fileName));
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(out);
            if (out != null) {
                new File(dir, fileName).delete();
            }
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Shows the picked image (compressed, else cropped, else original file) in the view.
     */
    public static void mediaImg(Activity activity, LocalMedia media, ImageView imageView) {
        String path = media.getCompressPath();
        if (TextUtils.isEmpty(path)) {
            path = media.getCutPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = media.getPath();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Opens the system installer for the downloaded apk. A compulsory update (isUpdate 1) closes
     * the screen; otherwise the handler gets 8898 and the app carries on.
     */
    public static void loginInstall(Activity activity, String apkPath, Handler handler, int isUpdate) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file:// Uri may not leave the app from Android 7.0 on, so the installer gets the
        // FileProvider's content:// Uri and the right to read it.
        Uri apk = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(apkPath));
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        if (isUpdate == 1) {
            activity.finish();
        } else {
            handler.sendEmptyMessage(8898);
        }
    }

    /**
     * Closes the screens of the running session (those registered with SystemConsts.manager);
     * the caller then opens the entry screen it wants.
     */
    public static void restartApp(Context context) {
        SystemConsts.manager.close();
    }

    /**
     * Logs out: clears the login cache, closes the session's screens and opens the login screen
     * in a new task.
     */
    public static void cancelUser(Context context) {
        writeDataFile(context, USER_CACHE, "{}", Context.MODE_PRIVATE);
        SystemConsts.manager.close();
        Intent intent = new Intent();
        intent.setClassName(context, "com.mirerix.edu.ui.activities.LoginActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
