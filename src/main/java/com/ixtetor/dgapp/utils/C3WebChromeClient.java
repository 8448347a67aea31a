/*
 * Bridges a WebView's chrome events to the host Activity. Page progress updates the optional
 * progress bar and shows the loading indicator and its text until progress reaches 100. A page's
 * file input starts the system picker for REQUEST_CODE_FILE, and the Activity must pass its
 * results to onActivityResult here. Between those two calls, the page's callback is held in
 * filePathCallback.
 */
package com.ixtetor.dgapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * 页面加载进度与文件上传
 */
public class C3WebChromeClient extends WebChromeClient {
    public static final int REQUEST_CODE_FILE = 200;

    private Activity activity;
    private ProgressBar progressBar;
    private AVLoadingIndicatorView loading;
    private TextView loadingText;
    /**
     * Set by onShowFileChooser and cleared once answered. Only one request is tracked, so a second
     * chooser before a result replaces the first callback.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public C3WebChromeClient(Activity activity, ProgressBar progressBar, AVLoadingIndicatorView loading, TextView loadingText) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.loading = loading;
        this.loadingText = loadingText;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
        }
        // Example: progress 30 shows both views, and 100 hides them. Unlike progressBar, loading
        // and loadingText must not be null.
        int visibility = newProgress < 100 ? View.VISIBLE : View.GONE;
        loading.setVisibility(visibility);
        loadingText.setVisibility(visibility);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE);
        // Returning true commits this client to answering filePathCallback. Otherwise the page's
        // file input would stay blocked.
        return true;
    }

    /**
     * 选择文件的回调，取消时返回null
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE || filePathCallback == null) {
            return;
        }
        // Only the single uri from getData is passed on. A canceled pick or a missing intent gives
        // null, which tells the page that no file was chosen.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a repeated or stray result with the same request code is ignored.
        filePathCallback = null;
    }
}
