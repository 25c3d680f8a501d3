/* Stand-in for xUtils 2 (no registry serves it): only the members this app calls. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Sends the params as a multipart/form-data request off the main thread; answers arrive on the main thread. */
public class HttpUtils {
    private static final String BOUNDARY = "----xutils-standin-boundary";

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] body = multipart(params);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    for (Map.Entry<String, String> h : params.headers.entrySet()) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                    final long total = body.length;
                    main.post(() -> callBack.onLoading(total, total, true));
                    if (conn.getResponseCode() >= 400) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        in.transferTo(answer);
                    }
                    @SuppressWarnings("unchecked")
                    final T result = (T) answer.toString("UTF-8");
                    main.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
                } catch (final Exception e) {
                    main.post(() -> callBack.onFailure(new HttpException(e), String.valueOf(e)));
                }
            }
        }.start();
    }

    private static byte[] multipart(RequestParams params) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> part : params.body.entrySet()) {
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.getKey() + "\"";
            if (part.getValue() instanceof File) {
                File file = (File) part.getValue();
                head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream";
                out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(file.toPath()));
            } else {
                out.write((head + "\r\n\r\n" + part.getValue()).getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
