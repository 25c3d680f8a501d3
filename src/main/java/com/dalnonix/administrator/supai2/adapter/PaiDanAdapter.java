/*
 * Shows orders in a list where a worker can grab an open order. Each row gives the distance from
 * the order's stored coordinates to the position saved in the "login" shared preferences, followed
 * by goods, money, contact, address and dates. getView picks the button state from the order's
 * status: status 0 offers a grab button, and any other status shows the order as taken by the
 * current user or by someone else, decided by comparing the order's wlorder with the saved userid.
 * Clicking grab posts the order number, token and user id to the grabOrder endpoint on a new
 * Volley queue. On success the Order in the list is updated in place and the detail screen opens.
 * The gps, usertype, userid and token preferences are read on each bind or request, so their
 * current values always apply.
 */
package com.dalnonix.administrator.supai2.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.administrator.supai2.R;
import com.dalnonix.administrator.supai2.utils.Address;
import com.dalnonix.administrator.supai2.activity.DingDanDetailActivity;
import com.dalnonix.administrator.supai2.bean.Order;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PaiDanAdapter extends BaseAdapter {

    /**
     * Held by reference; the grab callback mutates Order objects inside it, so the caller's list
     * reflects a successful grab.
     */
    private List<Order> orders;
    private Context context;
    private View view;

    public PaiDanAdapter(List<Order> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    /**
     * Builds or reuses a row with the holder pattern, then sets distance, text fields and grab
     * state on every call. This is needed because a recycled holder still carries the previous
     * order's values and listeners.
     */
    @TargetApi(21)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener and the request callbacks, which run later, can capture it.
        final Order order = orders.get(position);
        ViewHoder hoder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_paidan, null);
            hoder = new ViewHoder();
            hoder.progressBar  = (ProgressBar) convertView.findViewById(R.id.loading);
            hoder.ordertitle = (TextView) convertView.findViewById(R.id.ordertitle);
            hoder.juli = (TextView) convertView.findViewById(R.id.juli);
            hoder.orderfixtime = (TextView) convertView.findViewById(R.id.orderfixtime);
            hoder.orderperson = (TextView) convertView.findViewById(R.id.orderperson);
            hoder.ordermoney = (TextView) convertView.findViewById(R.id.ordermoney);
            hoder.orderaddress = (TextView) convertView.findViewById(R.id.orderaddress);
            hoder.orderpublishtime = (TextView) convertView.findViewById(R.id.orderpublishtime);
            hoder.qiangdan = (TextView) convertView.findViewById(R.id.qiangdan);
            hoder.qiangdan_relative = (RelativeLayout) convertView.findViewById(R.id.qiangdan_relative);
            // The stored tag lets the else branch skip the findViewById lookups on recycled rows.
            convertView.setTag(hoder);
        } else {
            hoder = (ViewHoder) convertView.getTag();
        }


        //计算距离
        SDKInitializer.initialize(context.getApplicationContext());
        // Distance stays 0 if anything in the try block throws, such as a missing comma, a
        // non-numeric part or an empty gps preference. That 0 is later shown as the not-located
        // text instead of a distance.
        double juli = 0;
        try {
            String latlng = order.getDianpu();
            Log.e("paidanAdapter", latlng);
            // Both strings are expected as "latitude,longitude"; index 0 becomes the latitude and
            // index 1 the longitude of each LatLng.
            String[] lats_dingdan = latlng.split(",");
            Log.e("paidanAdapter", lats_dingdan[0] + ":" + Double.parseDouble(lats_dingdan[1]));
            LatLng p1 = new LatLng(Double.parseDouble(lats_dingdan[0]), Double.parseDouble(lats_dingdan[1]));
            String latlng1 = context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("gps", "");
            Log.e("paidanAdapter1111", latlng1);
            String[] lats_shifu = latlng1.split(",");
            // DistanceUtil returns the distance in metres between the order point and the stored
            // worker point, which is why it is divided by 1000 below.
            LatLng p2 = new LatLng(Double.parseDouble(lats_shifu[0]), Double.parseDouble(lats_shifu[1]));
            //计算点的距离
            juli = DistanceUtil.getDistance(p1, p2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("juli", juli + "");
        // The pattern prints at least one integer digit and exactly one decimal, so 1500 m becomes
        // "1.5KM" and 400 m becomes "0.4KM".
        DecimalFormat df = new DecimalFormat("######0.0");
        juli = juli / 1000;
        // Exact zero comes from a failed calculation or from identical points, and both cases show
        // the not-located text.
        if(juli==0){
            hoder.juli.setText("客户未定位");
        }else{

        hoder.juli.setText(df.format(juli) + "KM");
        }
        hoder.ordertitle.setText(order.getGoods_name());
        hoder.orderaddress.setText(order.getGps_address());
        hoder.ordermoney.setText(order.getMoneys());
        hoder.orderperson.setText(order.getPost_name());
        hoder.orderpublishtime.setText(order.getAdd_date());
        // An empty customer date marks the order as urgent and turns the text red. A null date
        // throws, since equals is called on it.
        if(order.getCustomer__date().equals("")){
            hoder.orderfixtime.setText("紧急服务！！");
            hoder.orderfixtime.setTextColor(Color.RED);
        }else{
        hoder.orderfixtime.setText(order.getCustomer__date());}

       // A final copy of the holder lets the click listener and the Volley callbacks reach this
       // row's views.
       final ViewHoder finalHoder = hoder;
        // A status that is not an integer after trimming throws NumberFormatException out of
        // getView.
        int status = Integer.parseInt(order.getStatus().trim());
        Log.e("status", order.getStatus()+",position:"+position);
        // Open order: the row's own listener is cleared and the row made unclickable, because a
        // recycled row may still carry the detail-opening listener set for a grabbed order.
        if (status == 0) {
            hoder.qiangdan.setText("抢单");
            hoder.qiangdan.setTextColor(Color.parseColor("#fffb870d"));
            hoder.qiangdan.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.orderstatebg));
            hoder.qiangdan_relative.setOnClickListener(null);
            hoder.qiangdan_relative.setClickable(false);

                // usertype is read once when the row is bound, defaulting to "1". A value of 2
                // blocks grabbing with a toast, and a non-numeric value throws here, during
                // binding.
                final int usertype = Integer.parseInt(context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("usertype", "1"));
                hoder.qiangdan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(usertype==2){
                    Toast.makeText(context,"审核中不能抢单",Toast.LENGTH_SHORT).show();
                    }else{
                    // The spinner stays visible until the success, failure, parse-error or
                    // network-error path hides it.
                    finalHoder.progressBar.setVisibility(View.VISIBLE);
                    //抢单操作
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // A fresh queue is created for each click and stopped in both
                                // callbacks, which ends its threads once this single request is
                                // answered. Volley delivers those callbacks on the main thread, so
                                // they may update views and show toasts.
                                RequestQueue queue = Volley.newRequestQueue(context);
                                String url = Address.API + "/appserver/api/order/grabOrder";
                                // The reply is parsed as JSON with a code field; code 1 means this
                                // user got the order, and any other code is handled as already
                                // taken.
                                StringRequest strR = new StringRequest(Request.Method.POST, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String s) {
                                                queue.stop();
                                                Log.e("PaiDanAactivity", s);
                                                try {
                                                    JSONObject josnObject = new JSONObject(s);
                                                    if (Integer.parseInt(josnObject.getString("code")) == 1) {
                                                        // Status and wlorder are written into the shared
                                                        // Order, so the next getView for this position takes
                                                        // the grabbed-by-me branch instead of offering the
                                                        // grab button again.
                                                        order.setStatus("1");
                                                        order.setWlorder(context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));
                                                        String message = josnObject.getString("message");
                                                        Intent intent = new Intent(context, DingDanDetailActivity.class);
                                                        intent.putExtra("order", order);
                                                        finalHoder.progressBar.setVisibility(View.GONE);
                                                        finalHoder.qiangdan.setText("已抢单");
                                                        finalHoder.qiangdan.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.orderstatebg));

                                                        finalHoder.qiangdan.setTextColor(Color.parseColor("#fffb870d"));
                                                        // Removing the button listener stops a second grab
                                                        // request from this row.
                                                        finalHoder.qiangdan.setOnClickListener(null);
                                                        finalHoder.qiangdan.setClickable(false);



                                                        // From here on, tapping the row reopens the detail
                                                        // screen for this order.
                                                        finalHoder.qiangdan_relative.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent intent = new Intent(context, DingDanDetailActivity.class);
                                                                intent.putExtra("order", order);
                                                                context.startActivity(intent);
                                                            }
                                                        });

                                                        // The detail screen opens right after a successful
                                                        // grab, carrying the updated order.
                                                        context.startActivity(intent);

                                                    } else {
                                                        // Any code other than 1 ends here and shows the grey
                                                        // taken state. The Order object is not changed on
                                                        // this path, so its stored status still decides how
                                                        // the row is drawn on the next bind.
                                                        Toast.makeText(context, "订单已被抢", Toast.LENGTH_SHORT).show();
                                                        finalHoder.qiangdan.setText("已被抢");
                                                        finalHoder.qiangdan.setTextColor(Color.GRAY);
                                                        finalHoder.qiangdan.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.orderstatebg_hui));
                                                        finalHoder.progressBar.setVisibility(View.GONE);
                                                        finalHoder.qiangdan.setOnClickListener(null);
                                                        finalHoder.qiangdan.setClickable(false);
                                                    }
                                                } catch (Exception e) {
                                                    // A reply that is not JSON, lacks the expected
                                                    // fields or has a non-numeric code lands here; the
                                                    // only effect is that the spinner is hidden.
                                                    finalHoder.progressBar.setVisibility(View.GONE);
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // Network or HTTP failures stop the queue, hide the
                                        // spinner and show Volley's error text as a toast.
                                        queue.stop();
                                        finalHoder.progressBar.setVisibility(View.GONE);
                                        Toast.makeText(context, volleyError.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("sNO", order.getsNo());
                                        map.put("token", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("token", ""));
                                        map.put("user_id", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));
                                        Log.e("PaiDansNO", order.getsNo());
                                        return map;
                                    }

                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("token", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("token", ""));
                                        return map;
                                    }
                                };
                                queue.add(strR);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }.start();
                }}
            });
        } else {
            // Orders whose status is not 0 never offer the grab button.
            hoder.qiangdan.setOnClickListener(null);
            hoder.qiangdan.setClickable(false);
            Log.e("PaiAdapter", order.getUser_id()+":"+context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));
            // wlorder holds the id of the worker who took the order. A match with the logged-in
            // userid shows the grabbed state and makes a row tap open the details; otherwise the
            // order is shown grey as taken by someone else. A null wlorder throws here.
            if (order.getWlorder().equals(context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""))) {
                Log.e("PaiDanA", order.getStatus());
                hoder.qiangdan.setText("已抢单");
                hoder.qiangdan.setTextColor(Color.parseColor("#fffb870d"));
                hoder.qiangdan.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.orderstatebg));
                hoder.qiangdan_relative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DingDanDetailActivity.class);
                        intent.putExtra("order", order);
                        context.startActivity(intent);
                    }
                });
            } else {
                Log.e("PaiDanA", order.getStatus());
                hoder.qiangdan.setText("已被抢");
                hoder.qiangdan.setTextColor(Color.GRAY);
                hoder.qiangdan.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.orderstatebg_hui));
                // The row listener is cleared for the same recycling reason as in the open-order
                // branch.
                hoder.qiangdan_relative.setOnClickListener(null);
                hoder.qiangdan_relative.setClickable(false);
            }
        }
        return convertView;
    }

    /**
     * Caches each row's views; the request callbacks also use it to update the row after the
     * response arrives.
     */
    private class ViewHoder {
        TextView ordertitle;
        TextView juli;
        TextView orderfixtime;
        TextView orderperson;
        TextView ordermoney;
        TextView orderaddress;
        TextView orderpublishtime;
        TextView qiangdan;
        ProgressBar progressBar;
        RelativeLayout qiangdan_relative;
    }

}
