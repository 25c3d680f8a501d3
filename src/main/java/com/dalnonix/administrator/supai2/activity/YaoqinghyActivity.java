/*
 * Opens a WebView page for the current user, picked by the "userid" stored in the "login"
 * preferences, with a progress bar shown until loading ends. A WeChat API handle is created and
 * registered with the app id when the activity starts. The layout keeps the content container
 * hidden and the progress bar visible until the page finishes, then swaps the two.
 */
package com.dalnonix.administrator.supai2.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.administrator.supai2.R;
import com.dalnonix.administrator.supai2.utils.Address;
import com.dalnonix.administrator.supai2.utils.StatusBarUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

public class YaoqinghyActivity extends ActionBarActivity {
    private WebView webView;
    private LinearLayout linearLayout_list;
    private ProgressBar progressBar;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the WeChat API handle and registers the app id with it before the layout is set.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_yaoqingjl);
        StatusBarUtils.setColor(this, Color.parseColor("#ff6600"));
        try {
            init();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private void init() throws IOException {

        progressBar = (ProgressBar) findViewById(R.id.home_progressbar);
        linearLayout_list = (LinearLayout) findViewById(R.id.linearLayout_list);

        progressBar.setVisibility(View.VISIBLE);
        linearLayout_list.setVisibility(View.GONE);


        webView = (WebView) findViewById(R.id.yaoqing_webview);
        // An absent userid yields an empty string, so the page is requested with an empty userid
        // parameter.
        String userid = getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", "");
        Log.e("YaoqinghyActivity", "userid:" + userid);
        webView.loadUrl(Address.SHOP + "/wechat/index.php?module=shop&action=yaoqinghy&userid=" + userid);

        // The client is attached after loadUrl is called; returning true from
        // shouldOverrideUrlLoading keeps every followed link inside this WebView.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // 返回true
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished page load, so the content stays visible for later link
                // loads too.
                progressBar.setVisibility(View.GONE);
                linearLayout_list.setVisibility(View.VISIBLE);
            }

        });


    }
}
