/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk; the served opensdk has other packages).
   WeChat is a host app: only the members this app calls. */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class WXImageObject {
    /** the picture, taken as PNG bytes when the object is made (the caller may recycle the bitmap) */
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        imageData = Util.bmpToByteArray(bitmap, false);
    }
}
