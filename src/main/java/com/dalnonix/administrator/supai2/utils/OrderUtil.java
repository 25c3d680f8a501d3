/*
 * Sends order actions to the API. turnOrder and modifyPrice fill a parameter map and pass it to
 * post. post adds the order number, user id and token from the login preferences, then POSTs the
 * map as a form to Address.API plus /appserver/api/order/ plus the action name. Volley calls back
 * on the main thread, where the TextView and the Context are used directly.
 */
package com.dalnonix.administrator.supai2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonix.administrator.supai2.bean.Order;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
  订单操作：转单、修改价格
 */
public class OrderUtil {

    public static void turnOrder(Context context, Order order, String reason, String explanation, String shifu, final TextView status) {
        Map<String, String> params = new HashMap<>();
        params.put("shifu", shifu);
        params.put("reason", reason);
        params.put("content", explanation);
        // On success the status view reads 已转单.
        post(context, "turnOrder", order, params, status, "已转单");
    }

    public static void modifyPrice(Context context, Order order, String price, TextView cost) {
        Map<String, String> params = new HashMap<>();
        params.put("price", price);
        // On success the cost view shows the new price string itself, e.g. price 80 shows 80.
        post(context, "modifyPrice", order, params, cost, price);
    }

    // 成功时 view 显示 done，失败或成功都提示服务器的信息
    private static void post(final Context context, String action, Order order, final Map<String, String> params, final TextView view, final String done) {
        // A missing token or userid is sent as an empty string.
        SharedPreferences share = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        final String token = share.getString("token", "");
        // These keys go into the caller's map, overwriting any same-named entries it already held.
        params.put("sNo", order.getsNo());
        params.put("user_id", share.getString("userid", ""));
        params.put("token", token);
        // Each call builds its own queue and stops it in whichever callback runs, so the queue
        // serves exactly this one request.
        final RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest strR = new StringRequest(Request.Method.POST, Address.API + "/appserver/api/order/" + action, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                queue.stop();
                try {
                    JSONObject json = new JSONObject(s);
                    // getString turns a numeric code into text, so both 1 and "1" count as
                    // success. A non-JSON body or a missing field throws into the catch below, and
                    // then there is no text change and no toast.
                    if (json.getString("code").equals("1")) {
                        view.setText(done);
                    }
                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                queue.stop();
                // Connection and HTTP errors toast VolleyError's string form instead of a server
                // message.
                Toast.makeText(context, volleyError.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the form body of the POST.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                // The token travels both as a header here and as a form field.
                map.put("token", token);
                return map;
            }
        };
        queue.add(strR);
    }
}
