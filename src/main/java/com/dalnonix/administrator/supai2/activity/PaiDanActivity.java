/*
 * Shows one order passed in by the launching Intent and lets the user grab it with a single server
 * call. onCreate reads the Order, then binds the views, attaches the click listener and fills the
 * text fields, in that order, because the later steps dereference the view fields. A click shows
 * the progress bar and, on a worker thread, queues a Volley POST with the order number and the
 * stored login token and user id. The handler message hides the bar on the UI thread, while the
 * Volley callbacks either open MainActivity on code 1 or show the server's message.
 */
package com.dalnonix.administrator.supai2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.supai2.R;
import com.dalnonix.administrator.supai2.utils.Address;
import com.dalnonix.administrator.supai2.MainActivity;
import com.dalnonix.administrator.supai2.bean.Order;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaiDanActivity extends AppCompatActivity {
    private TextView ordertitle;
    private TextView orderfixtime;
    private TextView orderperson;
    private TextView ordermoney;
    private TextView orderaddress;
    private TextView orderpublishtime;
    private TextView qiangdan;
    /**
     * Filled in onCreate from the "order" Serializable extra; without that extra it is null and
     * setViewData throws on its first getter.
     */
    private Order order;
    private ProgressBar progressBar;
    // Restores the theme and hides the loading indicator once the request is queued
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            setTheme(R.style.AppTheme);
            progressBar.setVisibility(View.GONE);


        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pai_dan);
        order=(Order)getIntent().getSerializableExtra("order");
        initView();
        setListener();
        setViewData();
    }

    /**
     * Copies the order's fields into the text views; it needs initView to have run first.
     */
    public void setViewData(){
        ordertitle.setText(order.getGoods_name());
        orderaddress.setText(order.getGps_address());
        ordermoney.setText(order.getMoneys());
        orderperson.setText(order.getPost_name());
        orderpublishtime.setText(order.getAdd_date());
        // An empty customer date is shown as a red urgent-service label, and any other value is
        // shown as is; a null date would throw here.
        if (order.getCustomer__date().equals("")){
            orderfixtime.setText("紧急服务！！");
            orderfixtime.setTextColor(Color.RED);
        }else {
            orderfixtime.setText(order.getCustomer__date());
        }

    }

    /**
     * Looks up every view that setListener and setViewData use, so it must run before both.
     */
    public void initView(){
        progressBar=(ProgressBar)findViewById(R.id.loading);
        ordertitle=(TextView)findViewById(R.id.ordertitle);
        orderfixtime=(TextView)findViewById(R.id.orderfixtime);
        orderperson=(TextView)findViewById(R.id.orderperson);
        ordermoney=(TextView)findViewById(R.id.ordermoney);
        ordertitle=(TextView)findViewById(R.id.ordertitle);
        orderaddress=(TextView)findViewById(R.id.orderaddress);
        orderpublishtime=(TextView)findViewById(R.id.orderpublishtime);
        qiangdan=(TextView)findViewById(R.id.qiangdan);
    }
    public void setListener(){
        qiangdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               setTheme(android.R.style.Theme_Translucent);
                progressBar.setVisibility(View.VISIBLE);
                // Only builds and queues the request here; Volley sends it on its own threads and
                // by default delivers the listener calls on the main thread, which is why those
                // callbacks can touch views directly.
                new Thread(){
                    @Override
                    public void run() {
                        try {

                            // A fresh queue per click; each listener below stops it once this
                            // single request has finished or failed.
                            final RequestQueue queue= Volley.newRequestQueue(getApplicationContext());
                            String url=Address.API + "/appserver/api/order/grabOrder";
                            StringRequest strR=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    queue.stop();
                                    Log.e("PaiDanAactivity",s);
                                    try {
                                        JSONObject josnObject=new JSONObject(s);
                                        // The server sends "code" as a string, so it is parsed to
                                        // int; for "1" the success branch runs, and a non-numeric
                                        // value throws and lands in the catch, which only hides
                                        // the bar.
                                        int code=Integer.parseInt(josnObject.getString("code"));
                                        String message=josnObject.getString("message");
                                       if (code==1){
                                           // Changes only the in-memory Order held by this
                                           // activity.
                                           order.setStatus("1");
                                           Intent intent =new Intent(PaiDanActivity.this,MainActivity.class);
                                           // Key "tiaozhuan" with value "dingdan" is handed to
                                           // MainActivity for it to read on start.
                                           intent.putExtra("tiaozhuan","dingdan");
                                           Toast.makeText(PaiDanActivity.this, "抢单成功", Toast.LENGTH_SHORT).show();

                                           startActivity(intent);

                                       }else {
                                           // Any code other than 1 hides the bar, shows the
                                           // server's message and relabels the grab button.
                                           progressBar.setVisibility(View.GONE);
                                           Toast.makeText(PaiDanActivity.this,message,Toast.LENGTH_SHORT).show();
                                           qiangdan.setText("已抢单");
                                       }

                                    }catch (Exception e){
                                        progressBar.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }

                                }

                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    queue.stop();
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();

                                }
                            }){
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String,String> map=new HashMap<>();
                                    map.put("sNO", order.getsNo());
                                    map.put("token", getSharedPreferences("login", Context.MODE_PRIVATE).getString("token", ""));
                                    map.put("user_id", getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));
                                    Log.e("PaiDansNO", order.getsNo());
                                    return map;
                                }

                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String,String> map=new HashMap<>();

                                    map.put("token", getSharedPreferences("login", Context.MODE_PRIVATE).getString("token", ""));
                                    return map;
                                }
                            };

                            queue.add(strR);
                            // Sent right after queuing, so the bar is hidden without waiting for
                            // the reply; the response and error listeners hide it again on their
                            // paths.
                            handler.sendEmptyMessage(0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

    }
}
