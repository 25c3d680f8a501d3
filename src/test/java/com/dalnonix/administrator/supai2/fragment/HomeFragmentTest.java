/*
 * Robolectric tests of the home list of open orders, an XListView whose adapter wraps the data
 * rows with a header and footer. list() waits for the first page of 10 rows. rows(), row() and
 * rowOf() reach the data adapter, build a row's view, and find a row by order number. pull() fakes
 * a pull-to-refresh gesture. The tests check distances, urgency and grab labels per technician,
 * paging, opening orders, grabbing from the list, and the block on technicians under review.
 */
package com.dalnonix.administrator.supai2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalnonix.administrator.supai2.Backend;
import com.dalnonix.administrator.supai2.bean.Order;
import com.dalnonix.administrator.supai2.view.XListView;
import com.example.administrator.supai2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends Backend {

    public static XListView list(Activity main) {
        XListView lv = (XListView) main.findViewById(R.id.lv);
        // The first page holds exactly 10 orders. Waiting for that count means the backend reply
        // has been bound.
        waitFor("page 1", () -> rows(lv).getCount() == 10);
        return lv;
    }

    static ListAdapter rows(XListView lv) {
        // Unwraps the header adapter, so data row n sits at adapter position n + 1 behind the
        // header.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** Row n as the list shows it. */
    static View row(XListView lv, int n) {
        // Builds a fresh view each call. The tests keep these views to watch how a click changes
        // them.
        return rows(lv).getView(n, null, lv);
    }

    static int rowOf(XListView lv, String sNo) {
        // Linear search by order number. A missing number fails the test with that number as the
        // message.
        for (int i = 0; i < rows(lv).getCount(); i++) {
            if (((Order) rows(lv).getItem(i)).getsNo().equals(sNo)) {
                return i;
            }
        }
        throw new AssertionError(sNo);
    }

    static void pull(XListView lv) {
        long t = SystemClock.uptimeMillis();
        // Presses at y 10, drags to y 200 and lifts, a 190-pixel pull downward that starts a
        // refresh of page 1.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 200, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 200, 0));
    }

    @Test
    public void pagesLoadAndRowsShowDistanceUrgencyAndHolder() {
        position(28.1940, 112.9820);
        Activity main = login("13800000001", "abc123");
        XListView lv = list(main);
        assertEquals(View.GONE, main.findViewById(R.id.home_progressbar).getVisibility());
        View newest = row(lv, 0);
        assertEquals("门锁维修", text(newest, R.id.ordertitle));
        // With the device placed at this position, the newest order shows a distance of 5.1KM.
        assertEquals("5.1KM", text(newest, R.id.juli));
        // An urgent order shows the urgency text in red instead of a repair time.
        assertEquals("紧急服务！！", text(newest, R.id.orderfixtime));
        assertEquals(Color.RED, ((TextView) newest.findViewById(R.id.orderfixtime)).getCurrentTextColor());
        assertEquals("抢单", text(newest, R.id.qiangdan));
        assertEquals("2026-12-24 09:30", text(row(lv, rowOf(lv, "SN1007")), R.id.orderfixtime));
        assertEquals("客户未定位", text(row(lv, rowOf(lv, "SN1004")), R.id.juli));
        // SN0901 is held by this technician, so it reads as already grabbed by them.
        assertEquals("已抢单", text(row(lv, rowOf(lv, "SN0901")), R.id.qiangdan));

        // Adapter position 11 is past the header and 10 data rows, so it is the footer, and
        // clicking it loads page 2.
        lv.performItemClick(lv.getAdapter().getView(11, null, lv), 11, 11);
        waitFor("page 2", () -> rows(lv).getCount() == 13);
        // Page 2 adds three orders, and the last one is SN0905.
        assertEquals("SN0905", ((Order) rows(lv).getItem(12)).getsNo());

        pull(lv);
        // The pull replaces the list with page 1 again.
        waitFor("page 1 again", () -> rows(lv).getCount() == 10);
    }

    @Test
    public void withoutPositionOrAsAnotherTechnician() {
        // No position is set in this test, and this account is the second technician.
        Activity main = login("13800000002", "abc123");
        XListView lv = list(main);
        assertEquals("客户未定位", text(row(lv, 0), R.id.juli));
        // The same order SN0901 reads as taken by someone else for this technician.
        assertEquals("已被抢", text(row(lv, rowOf(lv, "SN0901")), R.id.qiangdan));
    }

    @Test
    public void rowOpensGrabScreenWithThatOrder() {
        XListView lv = list(login("13800000001", "abc123"));
        int n = rowOf(lv, "SN1003");
        // The adapter position is n + 1 because of the header.
        lv.performItemClick(lv.getAdapter().getView(n + 1, null, lv), n + 1, n + 1);
        Activity grab = next("PaiDanActivity");
        assertEquals("SN1003", ((Order) grab.getIntent().getSerializableExtra("order")).getsNo());
    }

    @Test
    public void grabFromList() {
        XListView lv = list(login("13800000001", "abc123"));
        // Both row views are built before any grab and kept, to check that they update in place.
        View free = row(lv, rowOf(lv, "SN1008"));
        View other = row(lv, rowOf(lv, "SN1007"));
        free.findViewById(R.id.qiangdan).performClick();
        Activity detail = next("DingDanDetailActivity");
        Order handed = (Order) detail.getIntent().getSerializableExtra("order");
        assertEquals("SN1008", handed.getsNo());
        assertEquals("order2.png", handed.getPic());
        assertEquals("门锁坏了", text(detail.getWindow().getDecorView(), R.id.beizhu));
        // The grabbed row's button changes in place, and the order it holds now has status "1".
        assertEquals("已抢单", text(free, R.id.qiangdan));
        assertEquals("1", handed.getStatus());
        // Rebinding SN1008 into its own view keeps the grabbed label.
        assertEquals("已抢单", text(rows(lv).getView(rowOf(lv, "SN1008"), free, lv), R.id.qiangdan));

        // its button now opens that order and grabs nothing, also on a reused row that offered another order
        View reused = row(lv, rowOf(lv, "SN1006"));
        tap(free.findViewById(R.id.qiangdan));
        assertEquals("SN1008", ((Order) next("DingDanDetailActivity").getIntent().getSerializableExtra("order")).getsNo());
        pull(lv);
        // Waits until the refresh has loaded SN1008 with a status other than "0", the open status.
        waitFor("refresh", () -> rows(lv).getCount() == 10 && !((Order) rows(lv).getItem(rowOf(lv, "SN1008"))).getStatus().equals("0"));
        // Binds SN1008 into the view that last showed SN1006, so a reused row must drop the old
        // order's grab action.
        rows(lv).getView(rowOf(lv, "SN1008"), reused, lv);
        tap(reused.findViewById(R.id.qiangdan));
        assertEquals("SN1008", ((Order) next("DingDanDetailActivity").getIntent().getSerializableExtra("order")).getsNo());
        // Binds open order SN1006 into the former SN1008 view. A tap on its row layout must start
        // nothing.
        rows(lv).getView(rowOf(lv, "SN1006"), free, lv);
        tap(free.findViewById(R.id.qiangdan_relative));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // SN1007 is grabbed on its own screen while the list still offers it
        int n = rowOf(lv, "SN1007") + 1;
        // Grabs SN1007 on its own screen while the kept view still offers it.
        lv.performItemClick(lv.getAdapter().getView(n, null, lv), n, n);
        click(next("PaiDanActivity"), R.id.qiangdan);
        next("MainActivity");
        // Grabbing the stale row is refused by the backend, and the button switches to the taken
        // label.
        other.findViewById(R.id.qiangdan).performClick();
        waitFor("已被抢", () -> text(other, R.id.qiangdan).equals("已被抢"));
        assertEquals("订单已被抢", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void technicianUnderReviewCannotGrab() {
        Activity main = login("13800000001", "abc123");
        // Marks the logged-in technician as under review before the list is used.
        prefs().edit().putString("usertype", "2").commit();
        XListView lv = list(main);
        View free = row(lv, 0);
        free.findViewById(R.id.qiangdan).performClick();
        assertEquals("审核中不能抢单", ShadowToast.getTextOfLatestToast());
        assertEquals("抢单", text(free, R.id.qiangdan));
        // A refused grab leaves the label unchanged and shows no loading spinner.
        assertTrue(free.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
    }
}
