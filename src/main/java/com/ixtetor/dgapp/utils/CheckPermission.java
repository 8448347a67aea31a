/*
 * Asks for camera and external-storage write permissions for an Activity and routes the outcome to
 * the subclass hooks. permission() either calls permissionSuccess at once or requests the
 * permissions; the Activity must then forward its onRequestPermissionsResult here. A full grant
 * calls permissionSuccess with the same request code. Otherwise a dialog offers the app's settings
 * page, or calls negativeButton on cancel.
 */
package com.ixtetor.dgapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 动态权限申请
 */
public abstract class CheckPermission {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity activity;

    public CheckPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * 已有权限直接回调，否则申请
     */
    public void permission(int requestCode) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // One missing permission is enough to request the whole array. The system prompts
                // only for the permissions not yet granted.
                ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode);
                return;
            }
        }
        permissionSuccess(requestCode);
    }

    /**
     * 全部允许则回调，否则提示去设置
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts false for an empty array, which Android delivers when the request is interrupted,
        // so that case counts as denied. Example: {0, -1} gives false, and {0, 0} gives true.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            permissionSuccess(requestCode);
            return;
        }
        // The settings button calls neither hook. Dismissing the dialog with back also calls
        // neither, so only the negative button reaches negativeButton.
        new AlertDialog.Builder(activity)
                .setMessage("缺少必要的权限，请在设置中开启")
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("取消", (dialog, which) -> negativeButton())
                .show();
    }

    public abstract void permissionSuccess(int requestCode);

    public abstract void negativeButton();
}
