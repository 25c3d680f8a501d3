/*
 * Renders a list of Order objects as rows of the list_item_dingdan_new layout for an Android list
 * view. Each row shows the order number, the add date, the goods name and a label chosen from the
 * order's status code. The adapter keeps the list it was given rather than a copy, so getCount,
 * getItem and getView all read whatever the list holds at the time of the call.
 */
package com.dalnonix.administrator.supai2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.supai2.R;
import com.dalnonix.administrator.supai2.bean.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    /**
     * Held by reference and not copied; getItem and getView index straight into it, so an
     * out-of-range position throws from List.get.
     */
    private List<Order> orders;
    private Context context;
    private View view;

    public OrderAdapter(List<Order> orders, Context context) {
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
        // The row position doubles as the id, so an id stays tied to an order only while the list
        // order does not change.
        return position;
    }

    /**
     * Reuses the recycled row when one is passed in; otherwise it inflates the layout once and
     * caches the TextViews in a holder stored as the view's tag. It then fills the row from the
     * order at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = orders.get(position);
        ViewHoder hoder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_dingdan_new, null);
            hoder = new ViewHoder();
            hoder.dindan_hao = (TextView) convertView.findViewById(R.id.tv_dingdan_hao);
            hoder.dingdan_day = (TextView) convertView.findViewById(R.id.tv_dingdan_day);
            hoder.dingdan_status = (TextView) convertView.findViewById(R.id.tv_status);
            hoder.dingdan_tname = (TextView) convertView.findViewById(R.id.tname);
            // The tag is what lets the else branch skip findViewById on recycled rows.
            convertView.setTag(hoder);
        } else {
            hoder = (ViewHoder) convertView.getTag();
        }
        hoder.dindan_hao.setText(order.getsNo());
        hoder.dingdan_day.setText(order.getAdd_date());
        hoder.dingdan_tname.setText(order.getGoods_name());
        // Maps the status string to a label, and codes 2, 4, 5, 6 and 9 also set a text colour. A
        // status other than 0 to 7 or 9 sets no label at all, and a null status throws here
        // because equals is called on it.
        if(order.getStatus().equals("0")){
            Log.e("派单","未派单");
            hoder.dingdan_status.setText("未派单");
        }else if(order.getStatus().equals("1")){
            hoder.dingdan_status.setText("已派单");
        }else if(order.getStatus().equals("7")){
            hoder.dingdan_status.setText("退款中");
        }else if(order.getStatus().equals("3")){
            hoder.dingdan_status.setText("已退款");
        }else if(order.getStatus().equals("2")){
            hoder.dingdan_status.setTextColor(Color.YELLOW);
            hoder.dingdan_status.setText("已支付");
        }else if(order.getStatus().equals("5")){
            hoder.dingdan_status.setTextColor(Color.BLUE);
            hoder.dingdan_status.setText("议价中");
        }else if(order.getStatus().equals("4")){
            hoder.dingdan_status.setTextColor(Color.GREEN);
            hoder.dingdan_status.setText("已退单");
        }else if(order.getStatus().equals("6")){
            hoder.dingdan_status.setTextColor(Color.RED);
            hoder.dingdan_status.setText("维修中");
        }else if (order.getStatus().equals("9")){
            hoder.dingdan_status.setTextColor(Color.RED);
            hoder.dingdan_status.setText("已评价");
        }

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    private class ViewHoder {
        TextView dindan_hao;
        TextView dingdan_day;
        TextView dingdan_status;
        TextView dingdan_xuhao;
        TextView dingdan_tname;
    }
}
