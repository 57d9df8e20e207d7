/*
 * Resolves a media URL to a locally cached copy. The cache key comes from Encryption.encrypByMD5
 * of the URL, and the downloaded file's path is stored in the private "data" SharedPreferences
 * under a prefixed key. When a stored path exists and its file is still on disk, getLocalPathOrUrl
 * returns that path. Otherwise it starts a background download into the app's video cache
 * directory and returns the URL itself. The current caller then uses the remote URL, and only a
 * later call finds the local file, after onComplete has recorded its path.
 */
package com.mirerix.edu.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirerix.edu.MyApplication;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.utils.HttpLog;

import java.io.File;

public class MediaCacheUtil {

    public static String getLocalPathOrUrl(final String url) {
        String path = MyApplication.getInstance().getVideoCacheDir();
        final String cacheFileKey = getCacheFileName(url);
        String filePath = getFilePath(cacheFileKey);
        // A stored path whose file has since been deleted falls through to a fresh download.
        if (filePath != null) {
            if (FileHelper.isFileExist(new File(filePath))) {
                return filePath;
            }
        }

        EasyHttp.downLoad(url)
                .savePath(path)
                .saveName(cacheFileKey)
                .cacheKey(cacheFileKey)
                .execute(new DownloadProgressCallBack<String>() {
                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {
                        // Integer percent, e.g. 512 of 2048 bytes gives 25.
                        int progress = (int) (bytesRead * 100 / contentLength);
                        HttpLog.e(progress + "% ");
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(String path) {
                        // The path is recorded only on success, so a failed download leaves no
                        // entry and the next call downloads again.
                        cacheFilePath(cacheFileKey, path);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });

        return url;
    }

    public static String getCacheFileName(String url) {
        return Encryption.encrypByMD5(url) ;
    }

    public static void cacheFilePath(String cacheFileKey, String path) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.putString("video_cachepath_" + cacheFileKey, path);
        editor.apply();
    }
    public static String getFilePath(String cacheFileKey) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Returns null when no download has completed for this key.
        return sp.getString("video_cachepath_" + cacheFileKey, null);
    }

}
