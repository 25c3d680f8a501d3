/*
 * TextUtils.isEmpty rejects null and empty input before the whole-string match; 13800000001
 * passes, 12800000001 fails.
 */
package com.dalnonix.administrator.supai2.utils;

import android.text.TextUtils;

public class TextGeShi {
    /*
      大陆手机号：11位，1开头，第二位3-9
     */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }
}
