/*
 * Object that MainActivity exposes to page JavaScript. Only its @JavascriptInterface methods can
 * be called from the page, and they run off the UI thread. A scan request is only posted to the
 * activity's handler. Shares go through App.mWxApi, and the other methods read device data, open
 * URLs, store the user code in preferences or update the launcher badge. getSystemNFileUri is a
 * static helper that page JavaScript cannot call.
 */
package com.ixtetor.dgapp.logic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ixtetor.dgapp.application.App;
import com.ixtetor.dgapp.utils.AppShortCutUtil;
import com.ixtetor.dgapp.utils.AppUtils;
import com.ixtetor.dgapp.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import java.io.File;

/**
 * 与h5交互接口
 */
public class AndroidJsObject {
    /**
     * The message code MainActivity's handler switches on.
     */
    public final static int SEND_SCAN = 1;
    private static final String TAG = "AndroidJs";
    private Handler handler;
    private Context context;
    /**
     * The handler belongs to MainActivity. The context is used to start activities, read app info
     * and open preferences.
     */
    public AndroidJsObject(Handler handler,Context context) {
        this.handler = handler;
        this.context = context;
    }
    /**
     * 微信小程序分享
     * @param userName 小程序原始id
     * @param path 小程序路径
     * @param hdImageData 封面图片
     * @param miniprogramType 小程序版本信息
     * @param title 小程序标题
     */
    @JavascriptInterface
    public void shareLetapp(String userName,String path,String hdImageData,String miniprogramType,String title) {
        Log.i(TAG, "shareLetapp:" +
                "userName=" + userName +
                "\npath=" + path +
                "\nhdImageData=" + hdImageData +
                "\nminiprogramType=" + miniprogramType +
                "\ntitle=" + title);

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com";
        // A miniprogramType that is not a number throws NumberFormatException here, before
        // anything is sent.
        miniProgramObj.miniprogramType = Integer.parseInt(miniprogramType);
        miniProgramObj.userName = userName;     // 小程序原始id
        miniProgramObj.path = path;          //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);

        msg.title = title;
        msg.description = "小程序消息Desc";
        msg.thumbData = BitmapUtils.url2Bytes(hdImageData);  // 小程序消息封面图片

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        // Sends to a chat session. This needs App.mWxApi, which App.onCreate set up.
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
        App.mWxApi.sendReq(req);
    }

    /**
     * 获取设备ID
     */
    @JavascriptInterface
    public String getUdid() {
        Log.i(TAG, "getUdid=" + AppUtils.getUniqueId(context));
        return AppUtils.getUniqueId(context);
    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    public String getVersion() {
        Log.i(TAG, "getVersion=" + AppUtils.getVersionName(context));
        return AppUtils.getVersionName(context);
    }

    @JavascriptInterface
    public void sendScan() {
        Log.i(TAG, "sendScan()");
        // Only posts the message; MainActivity's handler checks permission and launches the
        // scanner on the main thread.
        handler.sendEmptyMessage(SEND_SCAN);
    }

    /**
     * 更新程序
     */
    @JavascriptInterface
    public void updateVersion(String url) {
        Log.i(TAG, "updateVersion()");
        Uri uri = Uri.parse(url);
        // If opening the URL fails, for example because no app handles it, the exception is logged
        // and the page gets no error.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        }catch (Exception e){
            Log.i(TAG,e.getMessage());
        }
    }
    /**
     * 向安卓发送账号
     */
    @JavascriptInterface
    public void sendAccount(String userCode) {
        Log.i(TAG, "sendAccount()"+userCode);
        // A null or empty code is ignored, so a stored code is never replaced with a blank one.
        // commit writes synchronously.
        if(userCode!=null&&!"".equals(userCode)){
            SharedPreferences sp = context.getSharedPreferences("DGB_USER_CODE", Context.MODE_PRIVATE);
            sp.edit().putString("user_code",userCode).commit();
        }
    }
    /**
     * 推送数量
     */
    @JavascriptInterface
    public void readNums(int nums) {
        Log.i(TAG, "readNums()");
        String rom = Build.MANUFACTURER.toLowerCase();
        if(rom.contains("huawei") || rom.contains("nova")  || rom.contains("honor")) {
            // Only on matching manufacturers. Example: readNums(-3) clamps to 0 and calls
            // deleteShortCut; readNums(7) passes "7" to addNumShortCut.
            if(nums<0) nums = 0;
            if(nums==0){
                AppShortCutUtil.deleteShortCut(context,null);
            }else {
                AppShortCutUtil.addNumShortCut(context, null, true, nums + "", false);
            }
        }
    }

    /**
     * 获取文件的Uri，7.0及以上先插入系统图库再返回图库中的Uri
     */
    public static final Uri getSystemNFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = null;
            try {
                fileUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null));
                Log.d(TAG, "本地文件路径：" + fileUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fileUri;
        } else {
            return Uri.fromFile(file);
        }
    }

}
