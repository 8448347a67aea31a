/*
 * Robolectric tests that drive the app through MainActivity. Each test calls start(), which can
 * pre-grant camera and storage permissions, then takes the shadowed WebView's chrome client, its
 * download listener and the JavaScript bridge registered as "androidShare". Tests call bridge
 * methods as the page would. They check the results through shadow records of started activities
 * and services, permission requests, toasts, dialogs and evaluated JavaScript, and through
 * FakeProvider. App.mWxApi and FakeProvider's fields are static and shared, so the order of steps
 * inside a test matters.
 */
package com.ixtetor.dgapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.View;
import android.webkit.*;

import com.ixtetor.dgapp.activity.MainActivity;
import com.ixtetor.dgapp.application.App;
import com.ixtetor.dgapp.config.Constants;
import com.ixtetor.dgapp.logic.AndroidJsObject;
import com.ixtetor.dgapp.service.PushService;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Must match CheckPermission's array, so that granting these makes its check pass.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity activity;
    private ShadowActivity shadow;
    private ShadowWebView webView;
    private AndroidJsObject bridge;

    /**
     * Permissions are granted before the activity is built because setup already checks them.
     * Without the grant, setup makes a permission request with code 106.
     */
    private void start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        webView = shadowOf((WebView) activity.findViewById(R.id.wv));
        bridge = (AndroidJsObject) webView.getJavascriptInterface("androidShare");
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void scan() {
        bridge.sendScan();
        // Idling runs whatever sendScan posted to the main thread, so that the assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsAndExitsOnSecondBack() {
        start(true);
        assertNotNull(App.mWxApi);
        assertEquals(Constants.MAIN_URL, webView.getLastLoadedUrl());
        assertTrue(((WebView) activity.findViewById(R.id.wv)).getSettings().getJavaScriptEnabled());
        assertEquals(activity.getResources().getColor(R.color.backgroundColor), activity.getWindow().getStatusBarColor());
        // A nonzero result means the light-status-bar flag is set, giving dark icons.
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(View.VISIBLE, visibility(R.id.loading));
        assertEquals(View.VISIBLE, visibility(R.id.loadingText));

        // The first back press only shows a toast. The second press, made right after, finishes
        // the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingFileUploadAndDownload() {
        start(true);
        WebChromeClient client = webView.getWebChromeClient();
        // Progress 100 hides the loading views, and 30 shows them again, following the under-100
        // rule in C3WebChromeClient.
        client.onProgressChanged(null, 100);
        assertEquals(View.GONE, visibility(R.id.loading));
        assertEquals(View.GONE, visibility(R.id.loadingText));
        client.onProgressChanged(null, 30);
        assertEquals(View.VISIBLE, visibility(R.id.loadingText));

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // Minimal params whose createIntent returns a known intent, so that the started request
        // can be checked by identity with assertSame.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        };
        Uri file = Uri.parse("content://files/1");
        // A one-element array lets the lambda store the value it receives.
        Uri[][] chosen = new Uri[1][];
        assertTrue(client.onShowFileChooser(null, value -> chosen[0] = value, params));
        assertSame(pick, shadow.getNextStartedActivityForResult().intent);
        // receiveResult goes to the activity's onActivityResult, which is expected to forward it
        // to the chrome client.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
        client.onShowFileChooser(null, value -> chosen[0] = value, params);
        // The canceled pick delivers null, overwriting the array from the earlier pick.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);

        // Only the URL argument matters. The listener is expected to open it with ACTION_VIEW.
        webView.getDownloadListener().onDownloadStart("https://app.example/a.apk", "", "", "", 1);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app.example/a.apk", view.getDataString());
    }

    @Test
    public void scanAsksForPermissionThenAnswersThePage() {
        start(false);
        // 106 is the code used at startup, and 101 the code used for scanning.
        assertEquals(106, shadow.getLastRequestedPermission().requestCode);
        scan();
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);
        // {0, -1} means camera granted and storage denied, so the settings dialog appears. Its
        // negative button leads to the toast below.
        activity.onRequestPermissionsResult(101, PERMISSIONS, new int[]{0, -1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有权限使用扫一扫", ShadowToast.getTextOfLatestToast());

        // Grants first so that later checks pass. The {0, 0} result then launches CaptureActivity
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(101, PERMISSIONS, new int[]{0, 0});
        assertEquals(CaptureActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        scan();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertNotNull(capture.getSerializableExtra("zxingConfig"));
        // A canceled scan must evaluate no JavaScript.
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(webView.getLastEvaluatedJavascript());
        // The embedded quote checks escaping: A1"b must reach scanCallbcak as the JS literal
        // "A1\"b".
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("codedContent", "A1\"b"));
        assertEquals("javascript:scanCallbcak(\"A1\\\"b\")", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void bridgeAnswersThePage() {
        // Stored before start so that getUdid returns this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        start(true);
        assertEquals("a1b2", bridge.getUdid());
        assertEquals("1.0", bridge.getVersion());

        bridge.updateVersion("https://app.example/app.apk");
        assertEquals("https://app.example/app.apk", shadow.getNextStartedActivity().getDataString());

        bridge.sendAccount("u1");
        // An empty account must not overwrite the stored "u1".
        bridge.sendAccount("");
        assertEquals("u1", activity.getSharedPreferences("DGB_USER_CODE", 0).getString("user_code", null));
    }

    @Test
    public void shareSendsMiniProgramWithCoverUnder128K() throws Exception {
        start(true);
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // Every call on this proxy is treated as sendReq: the first argument is cast to a request
        // and recorded, and the proxy returns add's true.
        App.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> sent.add((SendMessageToWX.Req) args[0]));

        // random pixels, which JPEG can't squeeze much
        File image = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Random 600×600 ARGB pixels keep full-quality JPEG far above 128 KB, which forces the
            // size-reducing loop in BitmapUtils to run.
            Bitmap.createBitmap(new Random(1).ints(600 * 600).toArray(), 600, 600, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bridge.shareLetapp("gh_1", "pages/a", "file:" + image, "0", "Title");
        // A missing file makes the cover null, yet the share is still sent. "2" must become
        // miniprogramType 2.
        bridge.shareLetapp("gh_1", "pages/a", "file:/missing.png", "2", "Title");
        // sent is read without idling the looper, so shareLetapp is expected to send on the
        // calling thread.
        SendMessageToWX.Req req = sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Title", req.message.title);
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals("gh_1", mini.userName);
        assertEquals("pages/a", mini.path);
        byte[] cover = req.message.thumbData;
        assertTrue(cover.length <= 128 * 1024);
        assertNotNull(BitmapFactory.decodeByteArray(cover, 0, cover.length));
        assertNull(sent.get(1).message.thumbData);
        assertEquals(2, ((WXMiniProgramObject) sent.get(1).message.mediaObject).miniprogramType);
    }

    @Test
    public void onlyHuaweiGetsBadgeAndKeepAliveService() {
        // Registered before either start, so that badge calls reach FakeProvider instead of
        // throwing.
        Robolectric.setupContentProvider(FakeProvider.class, "com.huawei.android.launcher.settings");
        start(true);
        bridge.readNums(5);
        // With the default manufacturer, neither a badge call nor the service start happens.
        assertNull(FakeProvider.extras);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The next start sees HUAWEI and is expected to start PushService.
        ShadowBuild.setManufacturer("HUAWEI");
        start(true);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Creating the service from the captured intent checks that its onCreate moved it to the
        // foreground.
        assertNotNull(shadowOf(Robolectric.buildService(PushService.class, service).create().get()).getLastForegroundNotification());
        bridge.readNums(5);
        assertEquals("change_badge", FakeProvider.method);
        assertEquals(activity.getPackageName(), FakeProvider.extras.getString("package"));
        assertEquals(MainActivity.class.getName(), FakeProvider.extras.getString("class"));
        assertEquals(5, FakeProvider.extras.getInt("badgenumber"));
        // A negative count is expected to clear the badge, which is sent as 0.
        bridge.readNums(-3);
        assertEquals(0, FakeProvider.extras.getInt("badgenumber"));
    }

    /** Stands in for the Huawei launcher's badge provider. */
    public static class FakeProvider extends SearchRecentSuggestionsProvider {
        /**
         * Static so that the test can read what the provider received without holding its
         * instance. Only the last call is kept.
         */
        static String method;
        static Bundle extras;

        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            FakeProvider.method = method;
            FakeProvider.extras = extras;
            return null;
        }
    }
}
