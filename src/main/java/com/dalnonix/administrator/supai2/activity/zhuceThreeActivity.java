/*
 * The final registration step shows a fixed city list and a district list. On submit it posts the
 * user's collected details and uploaded image references to the account register endpoint. The
 * User arrives as a serializable intent extra from the previous step and is read in onCreate after
 * the listeners are attached. This works because the submit handler only touches it once clicked.
 * The reply is parsed as JSON: code "1" forwards the same User to LoginActivity, any other code
 * shows the reply's message, and a network error shows the Volley error text.
 */
package com.dalnonix.administrator.supai2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.dalnonix.administrator.supai2.bean.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class zhuceThreeActivity extends AppCompatActivity {

    /**
     * Carries the phone, password, job, birth, token and server image references gathered by the
     * earlier steps; it stays null until onCreate reads the extra.
     */
    private User user;
    private String[] qu;
    private  String[] citys;
    private ListView lv_left;
    private ListView lv_right;
    private Button submit;


    /**
     *进行网络请求提交全部信息，完善个人信息
     *
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuce_three);
        initView();
        setListner();
        user= (User) getIntent().getSerializableExtra("user");
    }

    public void initView(){

            // Both lists are fixed in code, and each adapter renders its strings through
            // R.layout.list_item.
            qu =new String[]{"芙蓉区","五一区","望城区","荣湾镇"};
            citys = new String[]{"长沙"};

            lv_left = (ListView) findViewById(R.id.lv_left);
            lv_left.setAdapter(new ArrayAdapter(this,R.layout.list_item,citys));

            lv_right = (ListView) findViewById(R.id.lv_right);
            lv_right.setAdapter(new ArrayAdapter(this,R.layout.list_item,qu));

            submit = (Button) findViewById(R.id.submit);

     //本段代码未定，地区列表不知如何实现
            lv_left.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


    }

    public void setListner(){
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // 注册的地址
                String url = Address.API + "/appserver/api/account/register";

                // A fresh queue is built on each click and stopped in both the success and the
                // error callback, so each tap owns a queue that lives for one request.
                RequestQueue queue= Volley.newRequestQueue(zhuceThreeActivity.this);

                StringRequest strR=new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        queue.stop();

                        // Only logs the first two image references, and only when the array holds
                        // more than one entry.
                        if (user.getServerImg().length > 1) {
                            Log.e("zhuceThree---imgserver",user.getServerImg()[0]+"|||"+user.getServerImg()[1]);
                        }
                        Log.e("zhuceThreeCod",response);

                        try {
                                JSONObject jsonObject =new JSONObject(response);
                            // Any parse failure or missing key lands in the catch, which only
                            // prints the trace and leaves the screen unchanged.
                            if (jsonObject.getString("code").equals("1")) {
                                Intent intent=new Intent(zhuceThreeActivity.this,LoginActivity.class);
                                intent.putExtra("user",user);
                                startActivity(intent);
                            } else {
                                Toast.makeText(zhuceThreeActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Toast.makeText(zhuceThreeActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
                    }
                })
                {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        // Volley calls this to build the form-encoded POST body; the token is sent
                        // both here and in the header.
                        Map<String,String> params=new HashMap<>();

                        params.put("loginName",user.getPhone());
                        params.put("sex","1");
                        params.put("password",user.getPassword());
                        params.put("job",user.getJob());
                        params.put("birth",user.getBrith());
                        params.put("token",user.getToken());

                        // The address is a fixed string; nothing selected in the district list
                        // feeds into it.
                        params.put("address","长沙市开福区");

                        // 连同身份证一起上传必须的字段。
                        params.put("id_img",user.getServerImg()[0]);


                        //上传选填字段：技能图片
                        String[] imgpath=user.getServerImg();
                        // With more than one reference, index 0 is sent again as id_img0 and each
                        // later one as imgN. For references a, b and c the body gets id_img=a,
                        // id_img0=a, img1=b and img2=c. With a single reference only id_img is
                        // sent.
                        int i=0;
                        if(imgpath.length>1){
                            for (String s : imgpath){
                                if (i==0){
                                    params.put("id_img"+i,imgpath[i]);
                                }else
                                    params.put("img"+i,imgpath[i]);
                                i++;
                            }
                        }



                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        Map<String,String> header=new HashMap<>();
                        header.put("token",user.getToken());

                        return header;
                    }
                };

               // Adding the request to the queue starts it asynchronously; Volley runs the
               // callbacks above on the main thread, so they can show toasts and start activities.
               queue.add(strR);
            }
        });
    }
}
