/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk; the served opensdk has other packages).
   WeChat is a host app: only the members this app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    /** What WeChat was asked to do, for a run to read. */
    public static final List<SendMessageToWX.Req> SENT = new CopyOnWriteArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return SENT.add(req);
            }
        };
    }
}
