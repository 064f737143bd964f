/*
 * Application entry point: on creation it publishes the application context through a static
 * accessor, then starts the push library (with debug logging in debug builds), the toast helper,
 * API headers, the log-upload service and the HTTP helper, in that order.
 */
package com.fentalio.dqt;

import toast.ToastUtil;

import base.BaseApplication;

import config.BuildConfig;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.qihoo.linker.logcollector.upload.HttpParameters;

import app.net.ApiClient;

import app.net.HttpUtil;

import logupload.UploadService;

public class App extends BaseApplication {
    /**
     * Null until onCreate runs, so getAppContext returns null if it is called earlier.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 初始化日志上传配置
     */
    private void initLogUpload() {
        HttpParameters config = new HttpParameters();
        config.add("key1", "value1");
        UploadService.setDebugEnabled(true);
        UploadService.start(getApplicationContext(), "", config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        //初始化极光推送初始化
        if (BuildConfig.DEBUG) {
            JPushInterface.setDebugMode(true);
        }
        JPushInterface.init(this);

        ToastUtil.init(this);

        ApiClient.initHeaders();
        initLogUpload();
        HttpUtil.getInstance().init(this);
    }


}
