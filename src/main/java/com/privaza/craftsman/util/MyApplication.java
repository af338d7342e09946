/*
 * Application class that keeps a static reference to itself and a list of added activities. At
 * start-up it sets up the global ImageLoader with a default placeholder image, also used on
 * failure, and with in-memory caching.
 */
package com.privaza.craftsman.util;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privaza.craftsman.R;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
    // 当前登录用户的id
    public static String id;
    private static MyApplication instance;
    private List<Activity> activityList = new LinkedList<Activity>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs.
        instance = this;
        // 初始化图片加载器
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default_pic)
                .showImageOnFail(R.mipmap.ic_default_pic)
                .cacheInMemory(true)
                .build();
        // The image adapters call ImageLoader.getInstance() for display, so this setup must happen
        // before any of them shows an image.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }

    // 保存打开的Activity
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
}
