/*
 * Hosts the main web page in a WebView and connects it to native features. The page asks for a
 * scan through the JS bridge object, which posts SEND_SCAN to this activity's handler. The handler
 * checks runtime permission on API 23+ and otherwise starts the scanner directly. The scanned text
 * comes back through onActivityResult and is passed to the page as a quoted JavaScript call. The
 * chrome client shares the loading indicator and its text, and it also receives every activity
 * result. Startup also requests permission 106 and, on some manufacturers, starts PushService.
 */
package com.ixtetor.dgapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetor.dgapp.R;
import com.ixtetor.dgapp.config.Constants;
import com.ixtetor.dgapp.logic.AndroidJsObject;
import com.ixtetor.dgapp.service.PushService;
import com.ixtetor.dgapp.utils.C3WebChromeClient;
import com.ixtetor.dgapp.utils.CheckPermission;
import com.ixtetor.dgapp.utils.LightStatusBarUtils;
import com.ixtetor.dgapp.utils.ToolbarUtil;
import com.wang.avi.AVLoadingIndicatorView;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Created as an anonymous subclass in onCreate. onRequestPermissionsResult forwards results to
     * it so its permissionSuccess and negativeButton callbacks can run.
     */
    private CheckPermission checkPermission;//权限

    /**
     * Request code for the scanner activity. onActivityResult uses it to separate scan results
     * from results meant only for the chrome client.
     */
    private static final int REQUEST_CODE_SCAN = 100;

    private AVLoadingIndicatorView loading; //loading
    private TextView textView;              //loading提示语

    private WebView webView;
    private C3WebChromeClient c3WebChromeClient;
    /**
     * 扫一扫事件
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // SEND_SCAN is posted by AndroidJsObject.sendScan, which runs on a JavaScript bridge
            // thread. This Handler is created on the main thread, so the permission dialog and the
            // activity launch run on the UI thread.
            switch (msg.what){
                case AndroidJsObject.SEND_SCAN://扫码
                    // Below API 23, permissions are granted at install time, so the scanner opens
                    // at once.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {// 如果是 6.0 以下，不需要动态权限申请
                        checkPermission.permission(101);
                    } else {
                        goScan();
                    }
                    break;
            }
        }
    };

    /**
     * Any download the page starts is handed to whatever app handles ACTION_VIEW for its URL. The
     * user agent, MIME type and length are ignored.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    /**
     * 初始化布局
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LightStatusBarUtils.setLightStatusBar(this,true);
        ToolbarUtil.setColor(this, getResources().getColor(R.color.backgroundColor));

        checkPermission = new CheckPermission(this) {
            @Override
            public void permissionSuccess(int requestCode) {
                // Only request code 101 leads to scanning, so a grant for the 106 request made at
                // startup does nothing here.
                if(requestCode==101){
                    goScan();
                }
            }

            @Override
            public void negativeButton() {
                Toast.makeText(MainActivity.this, "没有权限使用扫一扫", Toast.LENGTH_LONG).show();
            }
        };



        webView = findViewById(R.id.wv);
        loading = findViewById(R.id.loading);
        textView = findViewById(R.id.loadingText);

        setWebView(webView.getSettings());
        c3WebChromeClient = new C3WebChromeClient(this,null, loading,textView);
        webView.setWebChromeClient(c3WebChromeClient);
        webView.setDownloadListener(downloadListener);
        /**
         * 增加JS交互接口
         */
        webView.addJavascriptInterface(new AndroidJsObject(handler,this), "androidShare");
        webView.loadUrl(Constants.MAIN_URL);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {// 如果是 6.0 以下，不需要动态权限申请
            // Startup permission request; its success callback is ignored because only 101 is
            // handled.
            checkPermission.permission(106);
        }


        String rom = Build.MANUFACTURER.toLowerCase();
        // Same manufacturer test that AndroidJsObject.readNums uses. Only matching devices relax
        // StrictMode and start PushService, and any exception is swallowed.
        if(rom.contains("huawei") || rom.contains("nova")  || rom.contains("honor")) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    // permitAll lifts the thread policy, so StrictMode no longer flags disk or
                    // network work on the main thread.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                Intent intent = new Intent(this,PushService.class);
                // From API 26, background start limits require startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                }else {
                    startService(intent);
                }
            }catch (Exception e){

            }
        }
    }

        /**
         * Turns on JavaScript, DOM storage, the database and the app cache for the WebView. The
         * database and app cache share one private directory, and the app cache is capped at 8 *
         * 1024 * 1024 = 8,388,608 bytes.
         */
        private void setWebView(WebSettings webSetting){
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSavePassword(false);
        webSetting.setAppCacheMaxSize(8 * 1024 * 1024);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(cacheDirPath);
        webSetting.setAppCachePath(cacheDirPath);
        webSetting.setAppCacheEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets a secure page load some insecure subresources instead of
                // blocking all of them.
                webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
    }


    /**
     * 调起扫一扫界面
     */
    public void goScan() {

        // Reached from the handler below API 23 and from permissionSuccess(101) otherwise.
        Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
        /**
         * 动态配置
         */
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        // The scanner library reads its settings from the "zxingConfig" extra.
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(final int requestCode, int resultCode , final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the chrome client first, so requests it started still get answered.
        // Scan handling below reacts only to REQUEST_CODE_SCAN with RESULT_OK, so a cancelled scan
        // sends nothing to the page.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, data);
        // 扫一扫回调
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                Log.e(TAG,"扫描结果为：" + content);
                scanCallback(content);

            }else{
                // A successful result with no data still calls the page, passing an empty string.
                scanCallback("");

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Needed so CheckPermission can decide between permissionSuccess and negativeButton.
        checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 扫一扫的回调
     */
    private void scanCallback(String params){
        // 作为JS字符串字面量传入，避免扫描内容被当作脚本执行
        String arg = JSONObject.quote(params);
        // Example: scanned text ab"c is quoted as "ab\"c", giving scanCallbcak("ab\"c").
        // evaluateJavascript exists from API 19; older versions fall back to a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:scanCallbcak("+arg+")", null);
        } else {
            webView.loadUrl("javascript:scanCallbcak("+arg+")");
        }
    }

    /**
     * Time of the last back press that showed the toast. Starting at 0 makes the first press
     * always show it.
     */
    private long mExitTime = 0l;

    @Override
    public void onBackPressed() {
        // 两次按返回间隔不超过2s即退出
        if (System.currentTimeMillis() - mExitTime > 2000) {
            // Example: a press at 10,000 ms shows the toast; a press at 11,500 ms (1,500 ms later)
            // finishes; a press at 13,000 ms (3,000 ms later) instead shows the toast again and
            // resets the timer.
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

}
