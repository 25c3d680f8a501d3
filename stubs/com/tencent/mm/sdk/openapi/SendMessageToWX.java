/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk; the served opensdk has other packages).
   WeChat is a host app: only the members this app calls. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
