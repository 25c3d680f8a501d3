/* Stand-in for JPush (push service; its SDK is not served): statistics hooks only, nothing to do here. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
