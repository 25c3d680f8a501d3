/* Stand-in for the Baidu map SDK (native code that cannot load here): only the members this app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
        // the real SDK loads its native engine; nothing to do here
    }
}
