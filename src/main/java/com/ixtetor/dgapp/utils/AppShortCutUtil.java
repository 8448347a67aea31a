/*
 * Sets or clears the launcher icon badge count by calling the Huawei launcher's badge content
 * provider with a package name, an activity class name and a number. Both public methods go
 * through setHuaweiBadge, and any exception it raises is only logged. The isStroke argument is
 * never read.
 */
package com.ixtetor.dgapp.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * 华为桌面图标角标
 */
public class AppShortCutUtil {
    private static final String TAG = "AppShortCutUtil";
    private static final Uri HUAWEI_BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    /**
     * 设置角标数字，isShowNum为false时清除
     */
    public static void addNumShortCut(Context context, Class<?> clazz, boolean isShowNum, String num, boolean isStroke) {
        // num is parsed only when isShowNum is true: ("5", true) gives 5, and (anything, false)
        // gives 0. A non-numeric num throws NumberFormatException here, which is outside the try
        // below.
        setHuaweiBadge(context, clazz, isShowNum ? Integer.parseInt(num) : 0);
    }

    public static void deleteShortCut(Context context, Class<?> clazz) {
        setHuaweiBadge(context, clazz, 0);
    }

    private static void setHuaweiBadge(Context context, Class<?> clazz, int num) {
        try {
            // With a null class, the launcher activity of this package is used instead. A package
            // without a launch intent throws here, and the catch logs it.
            String className = clazz != null ? clazz.getName() : context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
            Bundle extras = new Bundle();
            extras.putString("package", context.getPackageName());
            extras.putString("class", className);
            extras.putInt("badgenumber", num);
            context.getContentResolver().call(HUAWEI_BADGE_URI, "change_badge", null, extras);
        } catch (Exception e) {
            Log.e(TAG, "设置角标失败", e);
        }
    }
}
