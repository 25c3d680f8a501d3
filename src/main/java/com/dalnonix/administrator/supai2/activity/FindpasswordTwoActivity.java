/*
 * Runs the second step of password recovery: the user enters a new password twice, and it is
 * posted with the phone number passed from FindpasswordActivity. The click handler checks, in
 * order, that both fields are filled, that the first passes RegexUtils.isPassword, and that the
 * two are equal; it shows a message and stops at the first failure. Only then does it send newPwd
 * and mobile to the password endpoint. A reply with code 1 sends the user to LoginActivity, and
 * any other code shows the server's message.
 */
package com.dalnonix.administrator.supai2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.dalnonix.administrator.supai2.utils.RegexUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
  第二页的忘记密码页面
 */
public class FindpasswordTwoActivity extends ActionBarActivity {
    private TextView tv_frist,tv_two;
    private TextView bt_queren;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_two);
        initView();
        bt_queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String first_password=tv_frist.getText().toString();
                String two_password=tv_two.getText().toString();
                // Read from the "mobile" extra that FindpasswordActivity sets after a code match.
                final String mobile= getIntent().getStringExtra("mobile");
                //判断发送什么东西给服务器
                if(TextUtils.isEmpty(first_password) || TextUtils.isEmpty(two_password)){
                    Toast.makeText(FindpasswordTwoActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    // Only the first entry is checked against the pattern; the second must then
                    // equal it, so it is covered as well.
                    if(!RegexUtils.isPassword(first_password)){
                        Toast.makeText(FindpasswordTwoActivity.this,"密码要求6-16位数字和英文字母组合",Toast.LENGTH_SHORT).show();
                    }else{
                        //判断两次密码是否一直
                        if(first_password.equals(two_password)){
                            RequestQueue queue=Volley.newRequestQueue(FindpasswordTwoActivity.this);
                            String url=Address.API + "/appserver/api/account/password";
                            StringRequest strR=new StringRequest(StringRequest.Method.POST,url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    // The queue is created for each click and stopped after its
                                    // one response or error.
                                    queue.stop();
                                    Log.e("PaiDanAactivity",s);

                                    try {
                                        JSONObject josnObject=new JSONObject(s);
                                        // code is parsed as an integer, so a non-numeric or
                                        // missing code throws and lands in the catch below, which
                                        // only prints the stack trace and shows nothing.
                                        int code=Integer.parseInt(josnObject.getString("code"));
                                        String message=josnObject.getString("message");
                                       if(code==1){
                                            Toast.makeText(FindpasswordTwoActivity.this,"重置成功",Toast.LENGTH_SHORT).show();
                                           //直接跳转到登录界面
                                           Intent intent =new Intent(FindpasswordTwoActivity.this,LoginActivity.class);
                                           // The "modify" type makes LoginActivity show its login
                                           // form instead of jumping to the main screen from a
                                           // stored token.
                                           intent.putExtra("type","modify");
                                           startActivity(intent);
                                           // Finishing removes this step from the back stack, so
                                           // Back does not return to the password form.
                                           finish();
                                       }else{
                                            Toast.makeText(FindpasswordTwoActivity.this,message,Toast.LENGTH_SHORT).show();
                                       }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    queue.stop();
                                    Toast.makeText(FindpasswordTwoActivity.this.getApplicationContext(),volleyError.toString(),Toast.LENGTH_SHORT).show(); }
                            }){
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String,String> map=new HashMap<String,String>();
                                        map.put("newPwd",first_password);
                                        map.put("mobile",mobile);
                                    return map;
                                }
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String,String> map=new HashMap<String, String>();
                                    return map;
                                }
                            };
                            queue.add(strR);
                        }else{
                            Toast.makeText(FindpasswordTwoActivity.this,"确认密码和密码不一致",Toast.LENGTH_SHORT).show();
                        }
                    }
                }


            }
        });
    }

    private void initView() {
        tv_frist = (TextView) this.findViewById(R.id.tv_frist);
        tv_two = (TextView) this.findViewById(R.id.tv_two);
        bt_queren = (TextView) this.findViewById(R.id.bt_queren);
    }
}
