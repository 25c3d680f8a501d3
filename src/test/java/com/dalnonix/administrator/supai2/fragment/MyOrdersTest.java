package com.dalnonix.administrator.supai2.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnonix.administrator.supai2.Backend;
import com.dalnonix.administrator.supai2.MainActivity;
import com.dalnonix.administrator.supai2.bean.Order;
import com.example.administrator.supai2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends Backend {

    /** The tab's list as "sNo status-word" lines. */
    static String listed(Activity main, int tab, int count) {
        click(main, tab);
        waitFor("the orders", () -> {
            ListView lv = list(main);
            return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == count;
        });
        ListView lv = list(main);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            TextView status = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_status);
            sb.append(((Order) lv.getAdapter().getItem(i)).getsNo()).append(' ').append(status.getText()).append(';');
        }
        return sb.toString();
    }

    /** The list of the tab on show. */
    static ListView list(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return (ListView) f.getView().findViewById(R.id.listview_dingdan);
            }
        }
        return null;
    }

    /** Opens my order sNo from the 订单 tab. */
    public static Activity open(Activity main, String sNo) {
        click(main, R.id.tab_dingdan);
        waitFor("the orders", () -> {
            ListView lv = list(main);
            return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
        });
        ListView lv = list(main);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((Order) lv.getAdapter().getItem(i)).getsNo().equals(sNo)) {
                lv.performItemClick(null, i, i);
            }
        }
        return next("DingDanDetailActivity");
    }

    @Test
    public void eachTabListsMyOrdersOfItsStatuses() {
        Activity main = login("13800000001", "abc123");
        assertEquals("SN0901 已派单;SN0902 议价中;SN0903 维修中;SN0904 已支付;SN0905 已评价;", listed(main, R.id.tab_dingdan, 5));
        assertEquals("SN0903 维修中;", listed(main, R.id.tab_weixiu, 1));
        ListView lv = list(main);
        assertEquals(Color.RED, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals("SN0904 已支付;SN0905 已评价;", listed(main, R.id.tab_done, 2));

        lv = list(main);
        lv.performItemClick(null, 1, 1);
        assertEquals("SN0905", ((Order) next("DingDanDetailActivity").getIntent().getSerializableExtra("order")).getsNo());
    }

    @Test
    public void refusedReloadKeepsRowsThatOpen() throws Exception {
        login("13800000001", "abc123");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        listed(c.get(), R.id.tab_done, 2);
        server.reset();
        c.pause().resume();
        waitForToast("请重新登录");
        list(c.get()).performItemClick(null, 1, 1);
        assertEquals("SN0905", ((Order) next("DingDanDetailActivity").getIntent().getSerializableExtra("order")).getsNo());
    }

    @Test
    public void anotherTechnicianHasNone() {
        assertEquals("", listed(login("13800000002", "abc123"), R.id.tab_dingdan, 0));
    }
}
