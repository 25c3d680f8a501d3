/*
 * Shows a paged list of orders from the server's getPaiDanOrder endpoint and opens PaiDanActivity
 * for a tapped row. onCreateView inflates the layout once, initView wires the XListView to a
 * PaiDanAdapter over the shared datas list, and getData requests page 1. getData posts the page
 * number with a saved token, parses each element of the reply's data array into an Order appended
 * to datas, then swaps the spinner for the list. The pull callbacks onRefresh and onLoadMore reset
 * or advance the page field before calling getData, so datas builds up pages in the order they are
 * requested.
 */
package com.dalnonix.administrator.supai2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.dalnonix.administrator.supai2.activity.PaiDanActivity;
import com.dalnonix.administrator.supai2.adapter.PaiDanAdapter;
import com.dalnonix.administrator.supai2.bean.Order;
import com.dalnonix.administrator.supai2.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the XListView calls onRefresh on pull-down and onLoadMore on
 * pull-up.
 */
public class HomeFragment extends Fragment implements XListView.IXListViewListener {

    private View view;
    private XListView xListView;
    private PaiDanAdapter xadapter;
    private View xheader;
    // the first page is loaded when the view is created
    private int page = 1;
    /**
     * The same list object is handed to PaiDanAdapter, so rows change only after items are added
     * or removed here and notifyDataSetChanged is called.
     */
    private List<Order> datas;
    private ListView listview;
    private Handler mhandler;
    /**
     * 设置监听
     */
    public void setListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PaiDanActivity.class);
                // Sends the Order at the tapped position as the "order" extra, which putExtra
                // accepts only because Order is Serializable or Parcelable.
                intent.putExtra("order", datas.get(position));
                startActivity(intent);

            }
        });
    }

    private OnFragmentInteractionListener mListener;
    private LinearLayout linearLayout_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    ProgressBar progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in a field, so when the fragment's view is recreated the same
        // view is returned and no second page-1 request is made.
        if (view == null) {
            // 初始化控件
            view = inflater.inflate(R.layout.fragment_home, container, false);
            datas = new ArrayList<>();
            // initView builds the adapter from datas, so the list must exist before this call.
            initView();

            // Requests page 1 directly, matching the initial value of page.
            getData(1);
        }
        return view;

    }

    /**
     * 初始化控件
     */
    private void initView() {

        linearLayout_list = (LinearLayout) view.findViewById(R.id.linearLayout_list);
        mhandler = new Handler();
        progressbar= (ProgressBar) view.findViewById(R.id.home_progressbar);
        xheader = getLayoutInflater(null).inflate(R.layout.xlistview_header, null);
             xListView= (XListView) view.findViewById(R.id.lv);
        // Pull-up loading must be enabled for onLoadMore to be called at all.
        xListView.setPullLoadEnable(true);
        // This is the same widget as xListView (both use id lv), held as a plain ListView for the
        // item-click listener, so setListener must run after this assignment.
        listview = (ListView) view.findViewById(R.id.lv);
        setListener();
        // The adapter shares datas, so appending to datas and notifying is enough to update the
        // rows.
        xadapter = new PaiDanAdapter(datas, getActivity());
        xListView.setAdapter(xadapter);
        xListView.setXListViewListener(this);
        // The spinner shows and the list hides until the first successful reply reverses both.
        progressbar.setVisibility(View.VISIBLE);
        linearLayout_list.setVisibility(View.GONE)
        ;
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

    /**
     * Runs on a new thread that only builds and queues the request; Volley delivers both listeners
     * on the main thread, which is why they can touch views directly. i is the page number sent to
     * the server.
     */
    private void getData(final int i) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A fresh queue per call, stopped in whichever listener runs, so each queue
                    // serves one request.
                    RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                    String url = Address.API + "/appserver/api/order/getPaiDanOrder";
                    StringRequest strR = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            requestQueue.stop();
                            Log.e("HomeFragment", "2222222");
                            Log.e("HomeFragment", s);
                            try {
                                JSONObject josnObject = new JSONObject(s);
                                JSONArray josnarry = josnObject.getJSONArray("data");
                                // This loop's i shadows the page parameter only inside onResponse;
                                // getParams below still sees the page.
                                for (int i = 0; i < josnarry.length(); i++) {
                                    Order order = new Order();
                                    // getString throws if a key is missing; the catch below then
                                    // ends parsing, leaving earlier orders in datas without
                                    // notifying the adapter or hiding the spinner.
                                    JSONObject jsonorder = josnarry.getJSONObject(i);
                                    String post_name = jsonorder.getString("post_name");
                                    String dianpu = jsonorder.getString("dianpu");
                                    String user_id = jsonorder.getString("user_id");
                                    String wlorder = jsonorder.getString("wlorder");
                                    // The server's tname field becomes the order's goods name.
                                    String goods_name = jsonorder.getString("tname");
                                    String gps_address = jsonorder.getString("gps_address");
                                    String post_address = jsonorder.getString("post_address");
                                    String customer__date = jsonorder.getString("customer__date");
                                    String customer__mark = jsonorder.getString("customer__mark");
                                    String tID = jsonorder.getString("tID");
                                    String moneys = jsonorder.getString("moneys");
                                    String status = jsonorder.getString("status");
                                    String add_date = jsonorder.getString("add_date");
                                    String sNo = jsonorder.getString("sNo");
                                    String post_tel = jsonorder.getString("post_tel");
                                    String pic = jsonorder.getString("pic");
                                    String replay_date = jsonorder.getString("replay_date");
                                    order.setUser_id(user_id);
                                    order.setDianpu(dianpu);
                                    order.setPost_name(post_name);
                                    order.setGps_address(gps_address);
                                    order.setCustomer__date(customer__date);
                                    order.setCustomer__mark(customer__mark);
                                    order.setPost_address(post_address);
                                    order.settID(tID);
                                    order.setMoneys(moneys);
                                    order.setGoods_name(goods_name);
                                    order.setAdd_date(add_date);
                                    order.setsNo(sNo);
                                    order.setPost_tel(post_tel);
                                    order.setStatus(status);
                                    order.setWlorder(wlorder);
                                    order.setPic(pic);
                                    order.setReplay_date(replay_date);
                                    datas.add(order);
                                }
                                Log.e("HomeFragment", datas.toString());
                                xadapter.notifyDataSetChanged();
                                progressbar.setVisibility(View.GONE);
                                linearLayout_list.setVisibility(View.VISIBLE);
;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            requestQueue.stop();
                            Log.e("HomeFragment", volleyError.toString());
                            // A failed request shows the error text and leaves the spinner
                            // visible.
                            Toast.makeText(view.getContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            // Sent as a form field, e.g. page 2 becomes "2".
                            map.put("page", i + "");
                            return map;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            // The token comes from the private "login" preferences; an empty
                            // string is sent when none is saved.
                            map.put("token", view.getContext().getSharedPreferences("login", Activity.MODE_PRIVATE).getString("token", ""));
                            return map;
                        }
                    };
                    requestQueue.add(strR);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Ends both pull indicators and labels the last refresh time 刚刚.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");

    }



    @Override
    public void onRefresh() {
        // Delayed 500 ms on the main-thread handler created in initView.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Old rows are dropped and the adapter notified before the new page-1 request, so
                // the list empties at once.
                datas.clear();
                xadapter.notifyDataSetChanged();
                page = 1;
                getData(page);
                onLoad();
            }
        }, 500);

    }

    @Override
    public void onLoadMore() {
        mhandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Advances the page before fetching, e.g. from 1 to 2; the reply is appended after
                // the rows already in datas.
                page++;
                getData(page);
                xadapter.notifyDataSetChanged();
                onLoad();
            }
        }, 500);


    }
}
