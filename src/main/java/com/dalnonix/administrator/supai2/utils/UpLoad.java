/*
 * POSTs the caller's RequestParams through xUtils' HttpUtils and writes the outcome to the error
 * log under the tag UpLoad: the response body on success, the failure message otherwise. The
 * method returns nothing and keeps no handle, so a caller cannot learn the result or when the
 * request ends.
 */
package com.dalnonix.administrator.supai2.utils;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class UpLoad {
    /*
      使用xutils上传，结果写入日志
     */
    public static void uploadMethod(RequestParams params, String url) {
        // The callbacks only log; nothing is retried or reported back.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("UpLoad", responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("UpLoad", msg);
            }
        });
    }
}
