/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk; the served opensdk has other packages).
   WeChat is a host app: only the members this app calls. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public WXImageObject mediaObject;
    public String description;
    public byte[] thumbData;
}
