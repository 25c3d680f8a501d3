/*
 * Shows one order received from the launching screen and lets the user act on it. onCreate reads
 * the serialized Order, then initView binds the views, fills them from the order, and picks the
 * visible widgets and a status label from the order's status code. setListner then attaches
 * handlers that change the price, open an image dialog, dial the customer, or open a transfer
 * dialog. Price changes and transfers are handed to OrderUtil together with the TextView it may
 * update. The dialog and reason fields are shared between the listeners and the dialogs they open.
 */
package com.dalnonix.administrator.supai2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.supai2.R;
import com.dalnonix.administrator.supai2.utils.Address;
import com.squareup.picasso.Picasso;
import com.dalnonix.administrator.supai2.bean.Order;
import com.dalnonix.administrator.supai2.utils.OrderUtil;

public class DingDanDetailActivity extends AppCompatActivity{
    private ImageView orderimage;
    private TextView jiedantime, orderid, yuyuetime, ordercost, servicetype, address, khnametv, beizhu, tv_status, modify_money;
    private TextView turn_order;
    private RelativeLayout modifyprice_relative;
    /**
     * Set once in onCreate from the "order" extra; every view and listener reads from this
     * instance, so the screen needs that extra to hold an Order.
     */
    private Order order;
    private ImageView phoneimg;
    private  EditText  price;
    private TextView money;
    /**
     * Holds the transfer reason chosen in the spinner. It stays null until the spinner reports a
     * selection, and it lives on the activity, so it keeps its value across openings of the
     * transfer dialog.
     */
    private String reason = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail);
        order = (Order) getIntent().getSerializableExtra("order");
        // getStatus() must be non-null here and in initView, since it is passed straight to Log.e
        // and then compared with equals.
        Log.e("DingDanDetailActivity",order.getStatus());
        initView();
        setListner();
    }

    private void initView() {
        orderimage = (ImageView) findViewById(R.id.order_img1);
        turn_order = (TextView) findViewById(R.id.tv_turnorder);
        modifyprice_relative = (RelativeLayout) findViewById(R.id.xichekalayout);
        price = (EditText) findViewById(R.id.ed_price);
         modify_money = (TextView) findViewById(R.id.modify_money);
        phoneimg = (ImageView) findViewById(R.id.phoneimg);
        // money is bound to the same view id as modify_money, so both fields refer to one
        // TextView.
        money = (TextView) findViewById(R.id.modify_money);
        beizhu = (TextView) findViewById(R.id.beizhu);
        jiedantime = (TextView) findViewById(R.id.jiedantime);
        orderid = (TextView) findViewById(R.id.orderid);
        ordercost = (TextView) findViewById(R.id.ordercost);
        tv_status = (TextView) findViewById(R.id.tv_status);
        yuyuetime = (TextView) findViewById(R.id.yuyuetime);
        servicetype = (TextView) findViewById(R.id.servicetype);
        address = (TextView) findViewById(R.id.address);
        khnametv = (TextView) findViewById(R.id.khnametv);
        jiedantime.setText(order.getReplay_date());
        orderid.setText(order.getsNo());
        yuyuetime.setText(order.getCustomer__date());
        address.setText(order.getGps_address());
        // A missing poster name falls back to a fixed placeholder; servicetype below always shows
        // a fixed placeholder rather than order data.
        khnametv.setText(order.getPost_name() != null ? order.getPost_name() : "默认客户名");
        servicetype.setText("默认项目");
        ordercost.setText(order.getMoneys());
        beizhu.setText(order.getCustomer__mark());
        Toast.makeText(this,"pic:"+order.getPic(),Toast.LENGTH_SHORT).show();
        // The image URL is built as Address.FILES + "/upfile/" + the order's pic value, so a pic
        // of "a.jpg" loads FILES/upfile/a.jpg.
        Picasso.with(this).load(Address.FILES + "/upfile/"+order.getPic()).into(orderimage);
        // Status "0" and any code not listed below keep the layout defaults. "1" and "5" show the
        // price section and the transfer button, and "6" shows only the price section. "2", "4",
        // "5", "6" and "9" set a coloured label, while "1" leaves the label unchanged.
        if (!order.getStatus().equals("0")) {
            if (order.getStatus().equals("1")) {
                modifyprice_relative.setVisibility(View.VISIBLE);
                turn_order.setVisibility(View.VISIBLE);
            } else if (order.getStatus().equals("2")) {
                tv_status.setTextColor(Color.YELLOW);
                tv_status.setText("已支付");
            } else if (order.getStatus().equals("5")) {
                tv_status.setTextColor(Color.BLUE);
                tv_status.setText("议价中");
                modifyprice_relative.setVisibility(View.VISIBLE);
                turn_order.setVisibility(View.VISIBLE);
            } else if (order.getStatus().equals("4")) {
                tv_status.setTextColor(Color.GREEN);
                tv_status.setText("已退单");
            } else if (order.getStatus().equals("6")) {
                modifyprice_relative.setVisibility(View.VISIBLE);
                tv_status.setTextColor(Color.RED);
                tv_status.setText("维修中");
            }else if (order.getStatus().equals("9")) {
                Log.e("DingDanDetailActivity","已评价");
                tv_status.setTextColor(Color.RED);
                tv_status.setText("已评价");
            }
        }
    }


    public void setListner() {
         // Checks the typed price before sending it. Empty input shows a prompt and a value under
         // 35 is refused. Anything else passes the original text, not the parsed float, to
         // OrderUtil.modifyPrice, along with ordercost so it can show the new amount.
         modify_money.setOnClickListener(new View.OnClickListener(){

             @Override
             public void onClick(View v) {
                 try{
                 String text = price.getText().toString();
                 if(!TextUtils.isEmpty(text)) {
                     float value = Float.parseFloat(text);
                     // Boundary example: "34.9" is rejected, while "35" and "35.0" are accepted.
                     if(value<35){
                        Toast.makeText(DingDanDetailActivity.this,"价格不能低于35",Toast.LENGTH_SHORT).show();

                     }else{
                        OrderUtil.modifyPrice(DingDanDetailActivity.this,order,text,ordercost);
                     }
                 }else{
                     Toast.makeText(DingDanDetailActivity.this,"价格不能为空",Toast.LENGTH_SHORT).show();
                 }
                 }catch (Exception e){
                     Toast.makeText(DingDanDetailActivity.this,"请输入数字",Toast.LENGTH_SHORT).show();
                 }
             }
         });
        orderimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the detail_image layout just as it is inflated; the dialog is stored in
                // the shared dialog field.
                View view = getLayoutInflater().inflate(R.layout.detail_image, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(DingDanDetailActivity.this);
                builder.setView(view);
                dialog = builder.create();
                dialog.show();
            }
        });
        phoneimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once instead of opening the dialer, so the call permission
                // must be granted.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getPost_tel()));
                startActivity(intent);
            }
        });
        // Builds the transfer dialog on each click. A spinner chooses the reason, two text fields
        // give the worker number and an explanation, and the button submits all three.
        turn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getLayoutInflater().inflate(R.layout.turn_dialog,null);
                EditText ed_turn_reason = (EditText) view.findViewById(R.id.ed_turn_reason);
                EditText ed_shifu = (EditText) view.findViewById(R.id.ed_shifu);
                Button bt_turn = (Button) view.findViewById(R.id.bt_turnorder);
                Spinner spinner = (Spinner) view.findViewById(R.id.sp_turn_reason);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                               // position indexes the turn_reason string array, so the spinner's
                               // entries must be in the same order as that array.
                               String[] arry = getResources().getStringArray(R.array.turn_reason);
                                reason = arry[position];
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        reason = "";
                    }
                });
                bt_turn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(DingDanDetailActivity.this, "转单", Toast.LENGTH_SHORT).show();
                        Toast.makeText(DingDanDetailActivity.this, "师傅编号" + ed_shifu.getText().toString(), Toast.LENGTH_SHORT).show();
                        Toast.makeText(DingDanDetailActivity.this, "转单说明" + ed_turn_reason.getText().toString(), Toast.LENGTH_SHORT).show();
                        Toast.makeText(DingDanDetailActivity.this, "转单原因" + reason, Toast.LENGTH_SHORT).show();
                        // reason may still be null if the spinner has not yet reported a
                        // selection; it is passed as is. tv_status is passed so the call can
                        // update the status label.
                        OrderUtil.turnOrder(DingDanDetailActivity.this,order,reason, ed_turn_reason.getText().toString(),ed_shifu.getText().toString(),tv_status);
                        // Closes the transfer dialog and leaves the screen right after starting
                        // the transfer, without waiting for OrderUtil's result.
                        dialog.cancel();
                        finish();
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(DingDanDetailActivity.this);
                builder.setView(view);
                dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * Holds whichever dialog was opened last; the transfer button's handler cancels it through
     * this field.
     */
    private AlertDialog dialog = null;

}
