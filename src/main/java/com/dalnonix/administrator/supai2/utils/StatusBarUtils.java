/*
 * Colours the status bar only on API 21 and later, where setStatusBarColor exists; the added flag
 * lets the window draw that bar's background, and older versions stay unchanged.
 */
package com.dalnonix.administrator.supai2.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtils {
    /*
      设置状态栏颜色
     */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
