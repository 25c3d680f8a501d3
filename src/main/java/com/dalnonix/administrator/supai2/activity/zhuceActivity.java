/*
 * Runs the first step of registration: it collects name, phone, birth year, occupation, sex,
 * password and an SMS code, then asks the server to validate the code. initView loads the year and
 * occupation arrays into the two spinners; setLisner wires a button that sends a code request for
 * a phone number that passes TextGeShi.isMobileNO, spinner listeners that record the current
 * choices, and a submit button. Submit checks that no field is empty, that both spinners were
 * chosen and that the two passwords match. Only then does it post loginName and code, and on a
 * response with a "token" it builds a User and starts zhuceTwoActivity with it as the "user"
 * extra.
 */
package com.dalnonix.administrator.supai2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.dalnonix.administrator.supai2.bean.User;
import com.dalnonix.administrator.supai2.utils.TextGeShi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class zhuceActivity extends AppCompatActivity {
    private String[] years;
    private Spinner sp_year;
    private String [] zhiyes;
    private  Spinner sp_zhiye;
    private EditText name;
    private EditText phone;
    private Button submit;
    private RadioGroup radioGroup_sex;
    private  EditText password;
    private EditText queren_password;
    private Button queren;
private EditText yanzhengma;
    /**
     * Set to the sentinel "未选" until a spinner reports a choice; submit treats this value as
     * unselected, so an array entry equal to it also blocks submission.
     */
    private  String current_year="未选";
    private  String current_zhiye="未选";
    /**
     * Copied from the inputs at submit so the response listener and getParams can read them after
     * the click returns; a later submit overwrites them.
     */
    private String phone_=null;
    private  String name_=null;
    private  String password_=null;
    private String queren_password_=null;
    private String code=null;

private Button huoqu_yanzhengma;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register1);
        initView();
        setLisner();


    }

    public void initView(){
        years=getResources().getStringArray(R.array.years);
        zhiyes=getResources().getStringArray(R.array.zhiyes);
        // Shows the two array lengths joined by "}", for example "5}40".
        Toast.makeText(this,zhiyes.length+"}"+years.length,Toast.LENGTH_SHORT).show();
        submit=(Button)findViewById(R.id.submit);
        phone=(EditText)findViewById(R.id.ed_phone);
        name=(EditText)findViewById(R.id.ed_name);
        sp_zhiye=(Spinner)findViewById(R.id.sp_zhiye);
        sp_year=(Spinner)findViewById(R.id.sp_year);
        radioGroup_sex=(RadioGroup)findViewById(R.id.radioGroupg_sex);
        // This marks the first child as selected but does not check it; the sex sent later comes
        // from the checked button id, where any id other than radio_bt_male, including -1 when
        // none is checked, gives "女".
        radioGroup_sex.getChildAt(0).setSelected(true);
        yanzhengma=(EditText)findViewById(R.id.ed_yanzhengma);
        password=(EditText)findViewById(R.id.ed_password);
        queren_password=(EditText)findViewById(R.id.ed_queren_password);
        huoqu_yanzhengma=(Button)findViewById(R.id.bt_yanzhengma);
        sp_year.setAdapter(new  ArrayAdapter<String>(this,R.layout.list_item,years));

        sp_zhiye.setAdapter(new  ArrayAdapter<String>(this,R.layout.list_item,zhiyes));


    }
public void setLisner(){

    huoqu_yanzhengma.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Made final so the anonymous request's getParams can read it; the send-code request
            // carries only this value, as loginName.
            final String phonenumber=phone.getText().toString();
            if(!TextGeShi.isMobileNO(phonenumber)) {
                Toast.makeText(zhuceActivity.this,"手机格式不对或者不能为空号",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(zhuceActivity.this,"phone:"+phonenumber,Toast.LENGTH_SHORT).show();
                // A new queue per click, stopped by whichever listener runs when the request ends.
                final RequestQueue requestQueue= Volley.newRequestQueue(zhuceActivity.this);
                String url=Address.API + "/appserver/api/account/sendCode";
                StringRequest strR=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        requestQueue.stop();
                        // The raw response body is shown as is; no code from it is stored or
                        // compared on the client.
                        Toast.makeText(zhuceActivity.this,s,Toast.LENGTH_SHORT).show();
                        Log.e("code",s);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        requestQueue.stop();
                        Toast.makeText(zhuceActivity.this, volleyError.toString(), Toast.LENGTH_SHORT).show();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map=new HashMap<>();
                        map.put("loginName", phonenumber);
                        return map;
                    }
                };
                requestQueue.add(strR);

            }

        }
    });

    sp_zhiye.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the string at the chosen index; the array passed to the adapter is the same
            // one indexed here, so the positions match.
            current_zhiye=zhiyes[position];

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            current_zhiye="未选";
        }
    });
    sp_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            current_year=years[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            current_year="未选";

        }
    });
    submit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every text field must be non-empty and both spinners must hold a value other than
            // the sentinel before anything is sent.
            if( TextUtils.isEmpty(name.getText().toString())||TextUtils.isEmpty(phone.getText().toString())||TextUtils.isEmpty(queren_password.getText().toString())||TextUtils.isEmpty(password.getText().toString())||TextUtils.isEmpty(yanzhengma.getText().toString())||current_zhiye.equals("未选")||current_year.equals("未选")){
                Toast.makeText(zhuceActivity.this,"有信息未填不能为空或有选项未选",Toast.LENGTH_SHORT).show();

            }else{

                phone_=phone.getText().toString();
                name_=name.getText().toString();
                password_=password.getText().toString();
                queren_password_=queren_password.getText().toString();
                code=yanzhengma.getText().toString();
                // Exact, case-sensitive comparison; on a mismatch nothing is sent.
                if(!queren_password_.equals(password_)){
                    Toast.makeText(zhuceActivity.this,"确认密码和密码不一致",Toast.LENGTH_SHORT).show();
                }else {
                    Log.e("xinxi","phone_:"+phone_+"--name_:"+name_+"--code:"+code+"--year:"+current_year+"--zhiye:"+current_zhiye);
                    Toast.makeText(zhuceActivity.this,"获取凭证",Toast.LENGTH_SHORT).show();
                    final RequestQueue requestQueue= Volley.newRequestQueue(zhuceActivity.this);
                    String url=Address.API + "/appserver/api/account/validate";
                    StringRequest strR=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            requestQueue.stop();
                            Log.e("code",s);
                            try {
                                // If the body is not JSON or has no "token", the exception is only
                                // printed and the user stays on this screen with no message.
                                JSONObject josnObject=new JSONObject(s);
                                User user=new User();
                                user.setBrith(current_year);
                                user.setJob(current_zhiye);
                                user.setName(name_);
                                user.setPassword(password_);
                                user.setPhone(phone_);
                                // The sex is read from the radio group when the response arrives,
                                // not when submit was pressed.
                                user.setSex(radioGroup_sex.getCheckedRadioButtonId()==R.id.radio_bt_male?"男":"女");
                                user.setSmscode(code+"");
                                user.setToken(josnObject.getString("token"));
                                Intent intent=new Intent(zhuceActivity.this,zhuceTwoActivity.class);
                                intent.putExtra("user",user);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            requestQueue.stop();
                            Toast.makeText(zhuceActivity.this, volleyError.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> map=new HashMap<>();
                            // Uses the values captured at submit time, not the live text fields.
                            map.put("loginName",phone_);
                            map.put("code",code);

                            return map;
                        }
                    };

                    requestQueue.add(strR);
                }

            }

        }
    });

}


}
