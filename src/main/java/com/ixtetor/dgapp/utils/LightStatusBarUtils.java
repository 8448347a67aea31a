/*
 * On Android 6.0+, sets or clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on the decor view. It reads the
 * current flags first so that other system UI flags survive. Older versions are left untouched.
 */
package com.ixtetor.dgapp.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class LightStatusBarUtils {
    /**
     * 6.0起，true为浅色状态栏上的深色图标，false还原
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
