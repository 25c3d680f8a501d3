/*
 * Loads the logged-in user's orders from the getOrder endpoint into a ListView and opens
 * DingDanDetailActivity for a tapped row. onCreateView inflates the layout only while view is
 * null, then initView finds the list, setListener wires taps and initData sends the request, so
 * the request runs once per fragment instance. initData posts userid and loginName from the
 * private "login" preferences with a token header. A reply with code 1 becomes a list of Orders
 * shown through a new OrderAdapter, and any other code shows the server's message as a toast.
 */
package com.dalnonix.administrator.supai2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.dalnonix.administrator.supai2.activity.DingDanDetailActivity;
import com.dalnonix.administrator.supai2.adapter.OrderAdapter;
import com.dalnonix.administrator.supai2.bean.Order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public static String below holds text equal to its own name; all but post_address2 are keys
 * that initData reads from every order object.
 */
public class ServerDindanFragment extends Fragment {

    /**
     * 订单编号
     */
    public static String id="id";
    /**
     * 用户id
     */
    public static String user_id="user_id";
    /**
     * 用户名
     */
    public static String post_name="post_name";
    /**
     * Holds the key text gps_address, which initData reads from each order.
     */
    public static String gps_address="gps_address";
    /**
     * 发布地址
     */
    public static String post_address="post_address";
    /**
     * 完整地址
     */
    public static String post_address2="post_address2";
    /**
     * 发布时间
     */
    public static String customer__date="customer__date";
    /**
     * 发布的内容
     */
    public static String customer__mark="customer__mark";
    /**
     * 图片地址
     */
    public static String pic="pic";
    /**
     * 标签编号
     */
    public static String tID="tID";
    /**
     * 金额
     */
    public static String moneys="moneys";
    /**
     * 状态
     */
    public static String status="status";
    /**
     * 回复时间
     */
    public static String replay_date="replay_date";
    /**
     * 订单添加时间
     */
    public static String add_date="add_date";
    /**
     * 序号
     */
    public static String sNo="sNo";
    /**
     * Holds the key text qianshou_date, which initData copies into each Order.
     */
    public static String qianshou_date="qianshou_date";
    /**
     * 物流单号
     */
    public static String wlorder="wlorder";
    /**
     * Inflated once and kept, so onCreateView can return it again without rebuilding.
     */
    private View view;
    private ListView listview;
    /**
     * Replaced with a new list on each initData call and handed to a new adapter after parsing.
     */
    private List<Order> orders;

    /**
     * 初始化数据
     */
    public void initData() {
            // A fresh list per call, so rows from an earlier reply are not kept.
            orders=new ArrayList<>();
            // The queue is created per call and stopped in either listener after its one request.
            RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
            String url=Address.API + "/appserver/api/order/getOrder";
            StringRequest strR=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    requestQueue.stop();
                    Log.e("DingDanFragementcode",s);
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        // code arrives as a string and must parse as an integer, e.g. "1"; the
                        // catch below covers only JSONException.
                        int code= Integer.parseInt(jsonObject.getString("code"));
                        if(code==1){
                            JSONArray jsonarry=jsonObject.getJSONArray("data");
                            for(int i=0;i<jsonarry.length();i++){
                                // A missing key makes getString throw, ending the loop and
                                // skipping the adapter update, so nothing from that reply is
                                // shown.
                                JSONObject json=jsonarry.getJSONObject(i);
                                Order order=new Order();
                                String id=json.getString("id");
                                String dianpu=json.getString("dianpu");
                                String user_id=json.getString("user_id");
                                String post_name=json.getString("post_name");
                                String gps_address=json.getString("gps_address");
                                String post_address=json.getString("post_address");
                                String customer__date=json.getString("customer__date");
                                String customer__mark=json.getString("customer__mark");
                                String pic=json.getString("pic");
                                String tID=json.getString("tID");
                                String moneys=json.getString("moneys");
                                String status=json.getString("status");
                                String replay_date=json.getString("replay_date");
                                String add_date=json.getString("add_date");
                                String sNo=json.getString("sNo");
                                String qianshou_date=json.getString("qianshou_date");
                                String wlorder=json.getString("wlorder");

                                order.setId(id);
                                order.setUser_id(user_id);
                                order.setPost_name(post_name);
                                order.setGps_address(gps_address);
                                order.setDianpu(dianpu);
                                order.setPost_address(post_address);
                                order.setCustomer__date(customer__date);
                                order.setCustomer__mark(customer__mark);
                                order.setPic(pic);
                                order.settID(tID);
                                order.setMoneys(moneys);
                                order.setStatus(status);
                                order.setReplay_date(replay_date);
                                order.setAdd_date(add_date);
                                order.setsNo(sNo);
                                order.setQianshou_date(qianshou_date);
                                order.setWlorder(wlorder);
                                orders.add(order);
                            }
                            // The adapter is built only after every item parses and replaces any
                            // previous adapter on the list.
                            OrderAdapter orderAdapter=new OrderAdapter(orders,listview.getContext());
                            listview.setAdapter(orderAdapter);


                        }else{
                            // Any code other than 1 shows the reply's message field; a missing
                            // message throws into the catch.
                            Toast.makeText(listview.getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    requestQueue.stop();
                    // Network or HTTP errors are only logged, and the list stays as it was.
                    Log.e("DingDanFragementcodeErr",volleyError.toString());
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> map=new HashMap<String,String>();
                    Log.e("DingDanFragementr",getActivity().getSharedPreferences("login",getActivity().MODE_PRIVATE).getString("userid","22"));
                    // A missing value falls back to the string "22"; loginName below uses the same
                    // default.
                    map.put("userid",getActivity().getSharedPreferences("login",getActivity().MODE_PRIVATE).getString("userid","22"));
                    map.put("loginName",getActivity().getSharedPreferences("login",getActivity().MODE_PRIVATE).getString("loginName","22"));
                    return map;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> map=new HashMap<String,String>();
                    // An empty string is sent when no token is saved.
                    map.put("token",getActivity().getSharedPreferences("login",getActivity().MODE_PRIVATE).getString("token",""));
                    return map;
                }
            };
            requestQueue.add(strR);

    }
    /**
     * 设置监听
     */
    public void setListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), DingDanDetailActivity.class);
                // Passes the adapter's item for the row as the "order" extra; the cast fails
                // unless that item is Serializable.
                intent.putExtra("order", (Serializable) parent.getItemAtPosition(position));
                startActivity(intent);

            }
        });
    }
    private OnFragmentInteractionListener mListener;

    public ServerDindanFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(view==null) {
            // 初始化控件
            view = inflater.inflate(R.layout.fragment_server_dindan, container, false);

            // initView must come first because setListener and the response listener both use
            // listview.
            initView();
            setListener();

            initData();
        }
            return view;

    }

    /**
     * 初始化控件
     */
    private void initView() {
        listview=(ListView)view.findViewById(R.id.listview_dingdan);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
