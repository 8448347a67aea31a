/*
 * Runs at process start, before any activity, and creates and registers the SDK API object with
 * Constants.APP_ID. The object is kept in a static field that AndroidJsObject.shareLetapp uses.
 */
package com.ixtetor.dgapp.application;

import android.app.Application;

import com.ixtetor.dgapp.config.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class App extends Application {
    private static final String TAG = App.class.getSimpleName();

    /**
     * Null until onCreate runs; shared by every share request.
     */
    public static IWXAPI mWxApi;

    @Override
    public void onCreate() {
        super.onCreate();

        registerToWX();
    }

    private void registerToWX() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWxApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);

        // 将该app注册到微信
        mWxApi.registerApp(Constants.APP_ID);
    }

}
