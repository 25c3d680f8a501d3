/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code and types it back. Tapping getCode checks the number with TextGeShi, starts a
 * 60-second countdown thread that drives the button label through handler, and posts the number to
 * the findpassword endpoint. The endpoint's reply supplies the expected code. The confirm button
 * compares the typed code with that stored value and, on a match, opens FindpasswordTwoActivity
 * with the phone number. The counter i is shared between the countdown thread and the handler.
 */
package com.dalnonix.administrator.supai2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.supai2.R;
import com.dalnonix.administrator.supai2.utils.Address;
import com.dalnonix.administrator.supai2.utils.TextGeShi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
忘记密码界面
 */
public class FindpasswordActivity extends ActionBarActivity {
    private TextView getCode;
    private EditText tv_mobile,tv_code;
    private TextView bt_queren,title;

    /**
     * Seconds elapsed in the current countdown; the background thread increments it and the
     * handler resets it to 0 when the countdown ends.
     */
    private int i=0;
    /**
     * Code returned by the server; 0 means none has arrived yet, so a typed "0" can never pass.
     */
    private int code=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);
        initView();
        setListener();
    }

    private void setListener() {
        bt_queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断用户输入的验证码是否正确
                int tvcode;
                try {
                    // The codes are compared as integers, so a server code "0123", stored as 123,
                    // also matches a typed "123". Non-numeric input is rejected before the
                    // comparison.
                    tvcode=Integer.parseInt(tv_code.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(FindpasswordActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(code!=0 && tvcode==code){
                    Intent intent =new Intent(FindpasswordActivity.this,FindpasswordTwoActivity.class);
                    intent.putExtra("mobile",tv_mobile.getText().toString());
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(FindpasswordActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断号码是否正确
                final String phonenumber=tv_mobile.getText().toString();
                if(!TextGeShi.isMobileNO(phonenumber)){
                    Toast.makeText(FindpasswordActivity.this,"手机格式不对或者不能为空号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled until the handler receives message 61, so a second
                // countdown thread and request cannot start in the meantime.
                getCode.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass sleeps one second. Once i reaches 60 it sends 61 and stops;
                        // otherwise it increments i and sends it. The label therefore counts 1
                        // through 60, and the button re-enables about 61 seconds after the tap.
                        while (true){
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if(i==60){
                               handler.sendEmptyMessage(61);
                                break;
                            }
                            i++;
                            handler.sendEmptyMessage(i);
                        }
                    }
                }).start();
                RequestQueue requestQueue= Volley.newRequestQueue(FindpasswordActivity.this);
                String url=Address.API + "/appserver/api/account/findpassword";
                StringRequest strR=new StringRequest(StringRequest.Method.POST,url,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Each tap creates its own queue, which is stopped once its single request
                        // answers or fails.
                        requestQueue.stop();
                        Toast.makeText(FindpasswordActivity.this,s,Toast.LENGTH_SHORT).show();
                        try {
                            JSONObject json=new JSONObject(s);
                            // Only a response whose code is "1" sets the expected code, and that
                            // code is taken from the message field, which must hold the code as an
                            // integer string.
                            if(json.getString("code").equals("1")){
                                code= Integer.parseInt(json.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        requestQueue.stop();
                        Toast.makeText(FindpasswordActivity.this,volleyError.toString(),Toast.LENGTH_SHORT).show();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map=new HashMap<String, String>();
                        map.put("loginName", phonenumber);
                        return map;
                    }
                };
                requestQueue.add(strR);
            }
        });
    }


    //定义了一个handler，用来处理获取验证码
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 61 marks the end of the countdown; any other message redraws the label from the
            // shared field i rather than from msg.what.
            if (msg.what == 61) {
                getCode.setText("重新获取验证码");
                getCode.setEnabled(true);
                i=0;
                getCode.setTextColor(Color.parseColor("#ff6600"));
            } else {

                getCode.setTextColor(Color.GRAY);
                getCode.setText("已发送("+i+")");
            }
        }
    };
    private void initView() {
        getCode=(TextView) this.findViewById(R.id.getCode);
        tv_mobile = (EditText) this.findViewById(R.id.tv_mobile);
        tv_code = (EditText) this.findViewById(R.id.tv_code);
        bt_queren = (TextView) this.findViewById(R.id.bt_queren);
        title = (TextView) this.findViewById(R.id.title);
        // A "modify" type changes only the title. With no type extra, equals throws a
        // NullPointerException that the empty catch absorbs, and the default title stays.
        String type = getIntent().getStringExtra("type");
        try{
            if(type.equals("modify")){
                title.setText("修改密码");
            }
        }catch (Exception e){
        }
    }
}
