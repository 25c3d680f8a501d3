/*
 * Serves as the entry point for signing in. onCreate either shows the login form or, when there is
 * no type extra and a token is stored under "login", goes straight to MainActivity. The login
 * button posts the typed name and password. On success the token and user fields from the reply
 * are written to the "login" preferences, which later launches treat as being signed in, and
 * MainActivity is started. The forgot-password and register links open their own screens, and
 * onPause/onResume report the lifecycle to JPush.
 */
package com.dalnonix.administrator.supai2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.supai2.R;
import com.dalnonix.administrator.supai2.utils.Address;
import com.dalnonix.administrator.supai2.MainActivity;
import com.dalnonix.administrator.supai2.bean.User;
import com.dalnonix.administrator.supai2.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
  登录界面、
   登录成功以后需要把token 还有其他信息写入sharedpreferences中
   如果sharedpreferences中有token，则直接进入主界，相当于自动登录
 */
public class LoginActivity extends AppCompatActivity{
    private TextView wangji;
    private EditText usernanm,password;
    private CheckBox isRePassword;
    private Button queren;
    private User user;
    private TextView zhuce;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        // Any non-null type extra, such as "modify" from the password reset, forces the form even
        // when a token is stored, so the user signs in again.
        if(type != null) {
            setContentView(R.layout.activity_login);
            StatusBarUtils.setColor(this, Color.parseColor("#ff6600"));
            initView();
            setListenner();
        }else{
            //获取本地数据
            SharedPreferences share = getSharedPreferences("login",MODE_PRIVATE);
            // "0" is the default for a missing token, so a stored value of exactly "0" is also
            // treated as signed out.
            String loginName = share.getString("token","0");
            if(loginName.equals("0")){
                setContentView(R.layout.activity_login);
                StatusBarUtils.setColor(this, Color.parseColor("#ff6600"));
                initView();
                setListenner();
            }else{
                //跳转到主界面
                Intent intent = new Intent(this,com.dalnonix.administrator.supai2.MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
    public void initView(){
        // May be null when the launching intent has no "user" extra; it is only forwarded to
        // MainActivity.
        user = (User) getIntent().getSerializableExtra("user");
        usernanm = (EditText) findViewById(R.id.editText_username);
        password = (EditText) findViewById(R.id.editText_password);
        wangji = (TextView) findViewById(R.id.textView2);
        queren = (Button) findViewById(R.id.button);
        zhuce = (TextView) findViewById(R.id.zhuce);

    }
    public void setListenner(){
        wangji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(LoginActivity.this,"点击",Toast.LENGTH_SHORT).show();
                startActivity(new Intent(LoginActivity.this,FindpasswordActivity.class));
            }
        });
        zhuce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,zhuceActivity.class));
            }
        });
        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new queue is created for each tap and stopped when that request answers or
                // fails.
                RequestQueue queue= Volley.newRequestQueue(LoginActivity.this);
                String url=Address.API + "/appserver/api/account/login";

                StringRequest strR=new StringRequest(StringRequest.Method.POST,url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        queue.stop();
                        try {
                            JSONObject josnObject=new JSONObject(s);
                            // "info" is read before code is checked, so a reply without it throws
                            // here. The catch only prints the trace, and the message toast below
                            // is never shown.
                            JSONObject info = josnObject.getJSONObject("info");
                            Toast.makeText(LoginActivity.this,josnObject.getString("message"),Toast.LENGTH_LONG).show();
                            // On code "1", the token and the name as typed are stored alongside
                            // user_id, usertype and pic from info. commit writes synchronously, so
                            // the values are saved before MainActivity starts.
                            if(josnObject.getString("code").equals("1")){
                                SharedPreferences share = getSharedPreferences("login",MODE_PRIVATE);
                                SharedPreferences.Editor editor = share.edit();
                                editor.putString("token", josnObject.getString("token"));
                                editor.putString("loginName",usernanm.getText().toString());
                                editor.putString("userid",info.getString("user_id"));
                                editor.putString("usertype",info.getString("usertype"));
                                editor.putString("pic",info.getString("pic"));
                                Log.e("Login",info.getString("user_id"));
                                editor.commit();
                                Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                                intent.putExtra("user",user);
                                // The login screen is not finished here, so it stays on the back
                                // stack under MainActivity.
                                startActivity(intent);
                            }else{
                                Looper.prepare();
                                Toast.makeText(LoginActivity.this,josnObject.getString("message"),Toast.LENGTH_LONG).show();
                               Looper.loop();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        queue.stop();
                        Toast.makeText(LoginActivity.this,volleyError.toString(),Toast.LENGTH_SHORT).show(); }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map=new HashMap<String,String>();
                        map.put("loginName",usernanm.getText().toString());
                        map.put("password",password.getText().toString());
                        return map;
                    }
                                };
                queue.add(strR);
            }
        });

    }
    @Override
    protected void onPause() {
        super.onPause();
        // JPush's onPause and onResume calls are paired with the activity's own lifecycle
        // callbacks.
        JPushInterface.onPause(getApplicationContext());
    }
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(getApplicationContext());
    }


}
