/*
 * Shows an invitation page in a WebView and shares a stored picture to the WeChat timeline.
 * onCreate registers the WeChat API with the app id before init wires the views. init shows the
 * progress bar and hides the content until the page finishes loading. The share button downloads
 * the image named by the "pic" preference on a worker thread, wraps it in an image message with a
 * small thumbnail and sends it through the registered API.
 */
package com.dalnonix.administrator.supai2.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.administrator.supai2.R;
import com.dalnonix.administrator.supai2.utils.Address;
import com.squareup.picasso.Picasso;
import com.dalnonix.administrator.supai2.utils.StatusBarUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;

public class YaoqingjlActivity extends Activity {

    private WebView webView;
    private Button button;
    private LinearLayout linearLayout_list;
    private ProgressBar progressBar;
    private Button share;
    private IWXAPI api;
    /**
     * Returns type followed by the current time in milliseconds, for example "img" plus the
     * millisecond count, or the millisecond count alone when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_yaoqinghy);
        StatusBarUtils.setColor(this, Color.parseColor("#ff6600"));
        init();
    }

    private void init() {

        share=(Button)findViewById(R.id.share);

        progressBar = (ProgressBar) findViewById(R.id.home_progressbar);
        linearLayout_list = (LinearLayout) findViewById(R.id.linearLayout_list);

        progressBar.setVisibility(View.VISIBLE);
        linearLayout_list.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.yaoqing_webview);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picasso's get() loads the image synchronously and must not run on the main
                // thread, hence the worker thread.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            // The stored value is only a file name appended to the shop picture
                            // path; if it is absent the empty name makes the request point at the
                            // folder itself.
                            String url=getSharedPreferences("login",Context.MODE_PRIVATE).getString("pic", "");
                            Bitmap bitmap=  Picasso.with(YaoqingjlActivity.this)
                                    .load(Address.SHOP + "/wechat/picture/" + url).get();

                            WXImageObject wxImageObject=new WXImageObject(bitmap);
                            WXMediaMessage wxMediaMessage=new WXMediaMessage();
                            wxMediaMessage.mediaObject= wxImageObject;
                            wxMediaMessage.description="哈哈哈哈";
                            // The 50 by 50 thumbnail is scaled, with filtering, from the full
                            // bitmap, so it has to be created before that bitmap is recycled on
                            // the next line.
                            Bitmap thump=Bitmap.createScaledBitmap(bitmap,50,50,true);
                            bitmap.recycle();
                            wxMediaMessage.thumbData=Util.bmpToByteArray(thump,true);
                            SendMessageToWX.Req req=new SendMessageToWX.Req();
                            req.transaction="img";
                            req.message=wxMediaMessage;
                            // The timeline scene posts the image to the user's WeChat timeline
                            // rather than to a single chat.
                            req.scene=  SendMessageToWX.Req.WXSceneTimeline;

                            api.sendReq(req);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        });
        // An absent userid gives an empty string, so the page loads with an empty userid
        // parameter.
        String userid = getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", "");
        Log.e("YaoqingjlActivity", "userid:" + userid);
        webView.loadUrl(Address.SHOP + "/wechat/index.php?module=shop&action=yaoqing&userid=" + userid);

        // Keeps followed links inside this WebView and, after each finished load, replaces the
        // progress bar with the content.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // 返回true
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                linearLayout_list.setVisibility(View.VISIBLE);
            }

        });


    }
}
