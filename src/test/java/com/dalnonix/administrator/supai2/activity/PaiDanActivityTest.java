/*
 * A Robolectric test of the order grab screen. It opens the screen from a row of the home list,
 * checks the order's fields, and grabs the order, which returns to the main screen with the orders
 * tab requested. It then grabs the same order a second time from a new screen built from the same
 * order object, which the backend refuses.
 */
package com.dalnonix.administrator.supai2.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalnonix.administrator.supai2.Backend;
import com.dalnonix.administrator.supai2.bean.Order;
import com.dalnonix.administrator.supai2.fragment.HomeFragmentTest;
import com.dalnonix.administrator.supai2.view.XListView;
import com.example.administrator.supai2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaiDanActivityTest extends Backend {

    @Test
    public void grabOpensMyOrdersThenSecondGrabIsRefused() {
        XListView lv = HomeFragmentTest.list(login("13800000001", "abc123"));
        // Adapter position 2 is data row 1, because the list's header takes position 0, as
        // HomeFragmentTest also shows with n + 1.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        Activity grab = next("PaiDanActivity");
        Order order = (Order) grab.getIntent().getSerializableExtra("order");
        View screen = grab.getWindow().getDecorView();
        assertEquals("燃气灶维修", text(screen, R.id.ordertitle));
        assertEquals("周先生", text(screen, R.id.orderperson));
        assertEquals("60", text(screen, R.id.ordermoney));
        assertEquals("长沙市芙蓉区八一路7号", text(screen, R.id.orderaddress));
        assertEquals("2026-12-24 09:30", text(screen, R.id.orderfixtime));

        click(grab, R.id.qiangdan);
        // The grab returns to MainActivity with the extra tiaozhuan set to "dingdan".
        assertEquals("dingdan", next("MainActivity").getIntent().getStringExtra("tiaozhuan"));

        // A second screen built from the same serialized order plays a technician who grabs it
        // after it is already taken.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), PaiDanActivity.class).putExtra("order", order);
        Activity late = Robolectric.buildActivity(PaiDanActivity.class, again).setup().get();
        click(late, R.id.qiangdan);
        waitForToast("订单已被抢");
        // After the refusal the button text changes to the grabbed label.
        assertEquals("已抢单", text(late.getWindow().getDecorView(), R.id.qiangdan));
    }
}
