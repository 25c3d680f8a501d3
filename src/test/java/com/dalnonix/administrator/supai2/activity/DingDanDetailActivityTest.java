/*
 * Robolectric tests of the order detail screen, run against the test backend and helpers inherited
 * from Backend. Each test logs in, opens an order through MyOrdersTest.open, and then drives the
 * screen. The tests check the order's fields, which price and transfer controls show for each
 * order, the call intent, the picture dialog, the checks and saving of a new price, and the
 * handing of an order to another technician. shows() and turn() are shared helpers that reduce the
 * screen to a comparable string and fill in the transfer dialog.
 */
package com.dalnonix.administrator.supai2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnonix.administrator.supai2.Backend;
import com.dalnonix.administrator.supai2.fragment.MyOrdersTest;
import com.example.administrator.supai2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DingDanDetailActivityTest extends Backend {

    /**
     * Builds a string from the screen: "price " if the price layout is shown, then "turn " if the
     * transfer button is shown, then the status text. For example "price turn 议价中" means both
     * controls are visible with that status, and "price turn " means both are visible with an
     * empty status.
     */
    static String shows(Activity detail) {
        return (detail.findViewById(R.id.xichekalayout).isShown() ? "price " : "")
                + (detail.findViewById(R.id.tv_turnorder).isShown() ? "turn " : "")
                + text(detail.getWindow().getDecorView(), R.id.tv_status);
    }

    @Test
    public void fieldsStatusCallAndPicture() {
        Activity main = login("13800000001", "abc123");
        Activity detail = MyOrdersTest.open(main, "SN0902");
        View screen = detail.getWindow().getDecorView();
        assertEquals("SN0902", text(screen, R.id.orderid));
        assertEquals("2026-12-15 11:00:00", text(screen, R.id.jiedantime));
        assertEquals("冯女士", text(screen, R.id.khnametv));
        assertEquals("95", text(screen, R.id.ordercost));
        assertEquals("洗衣机不脱水", text(screen, R.id.beizhu));
        // The four orders cover the visibility cases: SN0902 and SN0901 show both controls, SN0903
        // shows only the price, and SN0904 shows neither.
        assertEquals("price turn 议价中", shows(detail));
        assertEquals("price turn ", shows(MyOrdersTest.open(main, "SN0901")));
        assertEquals("price 维修中", shows(MyOrdersTest.open(main, "SN0903")));
        assertEquals("已支付", shows(MyOrdersTest.open(main, "SN0904")));

        click(detail, R.id.phoneimg);
        // The phone icon's click must have started a call intent carrying the customer's number as
        // a tel: URI.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000010", call.getDataString());

        ImageView picture = (ImageView) detail.findViewById(R.id.order_img1);
        // Polls until the image view holds a drawable whose class is named PicassoDrawable, so a
        // drawable of any other class does not pass. The dialog check below relies on this loaded
        // picture.
        waitFor("the picture", () -> picture.getDrawable() != null
                && picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        click(detail, R.id.order_img1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void priceCheckedThenSaved() {
        Activity main = login("13800000001", "abc123");
        Activity detail = MyOrdersTest.open(main, "SN0901");
        // Each pair is an input and the toast it must raise, checked in order: empty, not a
        // number, and below the floor of 35 (34.9 is refused).
        String[][] refused = {{"", "价格不能为空"}, {"abc", "请输入数字"}, {"34.9", "价格不能低于35"}};
        for (String[] price : refused) {
            type(detail, R.id.ed_price, price[0]);
            click(detail, R.id.modify_money);
            assertEquals(price[1], ShadowToast.getTextOfLatestToast());
        }
        type(detail, R.id.ed_price, "88");
        click(detail, R.id.modify_money);
        waitForToast("修改成功");
        assertEquals("88", text(detail.getWindow().getDecorView(), R.id.ordercost));
        // A fresh login and reopen shows the saved price kept the order in its bargaining status,
        // with both controls still visible.
        assertEquals("price turn 议价中", shows(MyOrdersTest.open(login("13800000001", "abc123"), "SN0901")));
    }

    @Test
    public void transferToAnotherMaster() {
        Activity detail = MyOrdersTest.open(login("13800000001", "abc123"), "SN0902");
        // Master number 99 is refused with a server toast and the screen stays open. Number 2 is
        // accepted and the screen finishes.
        turn(detail, "99");
        waitForToast("师傅编号不存在");
        turn(detail, "2");
        assertTrue(detail.isFinishing());
        waitForToast("转单成功");
        // After the transfer the order opens under the second technician's login with the same
        // controls and status.
        assertEquals("price turn 议价中", shows(MyOrdersTest.open(login("13800000002", "abc123"), "SN0902")));
    }

    /**
     * Opens the transfer dialog, picks the spinner's second entry, fills the master number and a
     * reason text, then presses the dialog's submit button.
     */
    static void turn(Activity detail, String shifu) {
        click(detail, R.id.tv_turnorder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_turn_reason)).setSelection(1);
        ((TextView) dialog.findViewById(R.id.ed_shifu)).setText(shifu);
        ((TextView) dialog.findViewById(R.id.ed_turn_reason)).setText("临时有事");
        // Waits on a condition that is true at once, which only gives waitFor's own processing a
        // turn before the submit is pressed.
        waitFor("the reason", () -> true);
        dialog.findViewById(R.id.bt_turnorder).performClick();
    }
}
