package com.dalnonix.administrator.supai2.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnonix.administrator.supai2.Backend;
import com.dalnonix.administrator.supai2.bean.Order;
import com.example.administrator.supai2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends Backend {

    /** The tab's list as "sNo status-word" lines. */
    static String listed(Activity main, int tab, int count) {
        click(main, tab);
        waitFor("the orders", () -> {
            ListView lv = (ListView) main.findViewById(R.id.listview_dingdan);
            return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == count;
        });
        ListView lv = (ListView) main.findViewById(R.id.listview_dingdan);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            TextView status = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_status);
            sb.append(((Order) lv.getAdapter().getItem(i)).getsNo()).append(' ').append(status.getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void eachTabListsMyOrdersOfItsStatuses() {
        Activity main = login("13800000001", "abc123");
        assertEquals("SN0901 已派单;SN0902 议价中;SN0903 维修中;SN0904 已支付;SN0905 已评价;", listed(main, R.id.tab_dingdan, 5));
        assertEquals("SN0903 维修中;", listed(main, R.id.tab_weixiu, 1));
        ListView lv = (ListView) main.findViewById(R.id.listview_dingdan);
        assertEquals(Color.RED, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals("SN0904 已支付;SN0905 已评价;", listed(main, R.id.tab_done, 2));

        lv = (ListView) main.findViewById(R.id.listview_dingdan);
        lv.performItemClick(null, 1, 1);
        assertEquals("SN0905", ((Order) next("DingDanDetailActivity").getIntent().getSerializableExtra("order")).getsNo());
    }

    @Test
    public void anotherTechnicianHasNone() {
        assertEquals("", listed(login("13800000002", "abc123"), R.id.tab_dingdan, 0));
    }
}
