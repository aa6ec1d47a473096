/*
 * Sets up process-wide services when the app starts: the crash handler, JPush, logging, a Qiniu
 * UploadManager, and a connectivity receiver that rebroadcasts "reConnect" for the base activity
 * and fragment while a network is up. The instance and the JPush registration id are kept in
 * fields for other code to read.
 */
package com.lanrivo.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.jpush.android.api.JPushInterface;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.cyvatix.utils.CrashHandler;
import com.cyvatix.utils.LogUtil;
import com.lanrivo.utils.CheckConnectNet;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        // The instance is assigned only here, so getInstance returns null before the application's
        // onCreate has run.
        instance = this;
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        LogUtil.setDEBUG(false);
        initQiniu();
        jpushId = JPushInterface.getRegistrationID(this);
        // 网络恢复时通知页面重新加载 (BaseActivity and BaseFragment wait for "reConnect")
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only isNetworkConnected is checked here, not the wifi check that netIsAvailable
                // also uses.
                if (CheckConnectNet.isNetworkConnected(context)) {
                    sendBroadcast(new Intent("reConnect"));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 配置并构造七牛uploadManager
     */

    public UploadManager uploadManager;
    /**
     * This runs once from onCreate, and callers share the single UploadManager through
     * getInstance().uploadManager.
     */
    private void initQiniu() {
        Configuration config = new Configuration.Builder()
                .connectTimeout(11) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .build();
        uploadManager = new UploadManager(config);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public String jpushId;
}
