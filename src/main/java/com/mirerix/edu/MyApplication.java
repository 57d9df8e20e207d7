/*
 * Sets up process-wide services at app start: a static application context and main-thread
 * handler, a shared single-thread executor, an event bus, the image loader cache, EasyHttp
 * defaults, an ApiClient and the speech evaluator controller. attachBaseContext installs MultiDex
 * before onCreate runs. onCreate fills the static fields before building the objects that receive
 * the context, so code started later can read them.
 */
package com.mirerix.edu;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.base.SpeechEvaluatorController;
import com.mirerix.edu.tools.RxBus;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.model.HttpHeaders;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends Application {
    /**
     * volatile so the values written in onCreate are seen by other threads reading these statics.
     */
    public static volatile Context context;
    public static volatile Handler handler;
    /**
     * A single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public static ApiClient apiClient;
    private RxBus bus;
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns this object to code started by the calls below; it is
        // null before onCreate.
        instance = this;
        context = getApplicationContext();
        // Bound to the main looper, so work posted here from background threads runs on the UI
        // thread.
        handler = new Handler(getMainLooper());
        bus = new RxBus();
        initImageLoader(getApplicationContext());
        initEasyHttp();
        apiClient = new ApiClient(context);
        // Runs after context is assigned and receives the application context.
        SpeechEvaluatorController.getInstance().init(context);
    }

    public RxBus bus() {
        return bus;
    }

    private void initEasyHttp() {
        // init must come before the getInstance configuration below.
        EasyHttp.init(this);

        EasyHttp.getInstance().debug("easyhttp", true);
        HttpHeaders headers = new HttpHeaders();
        // Added as a common header, so every request made through EasyHttp carries it.
        headers.put("Abp.TenantId", "1");

        // Read, write and connect timeouts are each 15 * 1000 = 15000 ms, and a failed request is
        // retried 3 times.
        EasyHttp.getInstance()
                //全局URL
                .setBaseUrl("https://api.school-app.example")
                .setReadTimeOut(15 * 1000)//全局的读取超时时间
                .setWriteTimeOut(15 * 1000)//全局的写入超时时间
                .setConnectTimeout(15 * 1000)//全局的连接超时时间
                .setRetryCount(3)//失败时重试3次
                .addConverterFactory(GsonConverterFactory.create())//添加Gson转换器
                .addCommonHeaders(headers);//设置全局公共头
    }

    /**
     * 初始化图片缓存器ImageLoader配置
     */
    public static void initImageLoader(Context context) {
        // Display defaults: each image is cached in memory and on disk and decoded at exactly the
        // target size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .build();

        // Three loader threads at priority NORM_PRIORITY - 2 = 3, queued first in first out; the
        // disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and 100 files, and only one
        // decoded size per image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(options)
                .writeDebugLogs()
                .build();

        // Must run before any ImageLoader display call, which is why onCreate calls it during
        // startup.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Both methods return the same media-preload folder under the cache directory, ending in a
     * slash, so video and audio preloads share it.
     */
    public String getVideoCacheDir(){
        return getCacheDir() + "/media-preload/";
    }
    public String getAudioCacheDir(){
        return getCacheDir() + "/media-preload/";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load on devices
        // without built-in multidex support.
        MultiDex.install(this);
    }
}
