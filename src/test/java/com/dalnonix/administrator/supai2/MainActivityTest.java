/*
 * Robolectric tests of MainActivity against the server Backend prepares, each starting with a
 * login through the form. They check the visible fragment after every bar click, that the position
 * is stored as lat,lng, and that a tiaozhuan=dingdan intent opens on the order list. They also
 * check that answers arriving after the activity is destroyed raise no error, and that each menu
 * title starts its screen.
 */
package com.dalnonix.administrator.supai2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.dalnonix.administrator.supai2.fragment.AllDindanFragment;
import com.dalnonix.administrator.supai2.fragment.DoneDindanFragment;
import com.dalnonix.administrator.supai2.fragment.HomeFragment;
import com.dalnonix.administrator.supai2.fragment.ServerDingdanFragment;
import com.example.administrator.supai2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Backend {

    /**
     * Hidden fragments report isVisible false, so this returns the shown one, or null if none is
     * visible.
     */
    static Class<?> shown(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    /**
     * The menu is filled through onCreateOptionsMenu, and every item whose title matches is
     * selected directly, without showing the menu.
     */
    public static void menu(Activity main, String title) {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                main.onOptionsItemSelected(item);
            }
        }
    }

    @Test
    public void barSwitchesListsAndPositionIsSaved() {
        position(28.194, 112.982);
        Activity main = login("13800000001", "abc123");
        // saveGps wrote this during MainActivity.onCreate, after the login.
        assertEquals("28.194,112.982", prefs().getString("gps", ""));
        assertEquals(HomeFragment.class, shown(main));
        click(main, R.id.tab_dingdan);
        assertEquals(ServerDingdanFragment.class, shown(main));
        click(main, R.id.tab_weixiu);
        assertEquals(AllDindanFragment.class, shown(main));
        click(main, R.id.tab_done);
        assertEquals(DoneDindanFragment.class, shown(main));
        click(main, R.id.tab_qiangdan);
        assertEquals(HomeFragment.class, shown(main));

        Intent afterGrab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tiaozhuan", "dingdan");
        // A separate activity built with the extra shows the order list on creation.
        assertEquals(ServerDingdanFragment.class, shown(Robolectric.buildActivity(MainActivity.class, afterGrab).setup().get()));
    }

    @Test
    public void answersAfterLeavingTheListsAreQuiet() throws Exception {
        login("13800000001", "abc123");
        // A second MainActivity is built directly, apart from the one the login opened.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(c.get(), R.id.tab_dingdan);
        // The real sleep gives the order list's requests time to reach the server.
        Thread.sleep(1500);
        // The activity is gone before the looper delivers the answers.
        c.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        // The condition is only elapsed time, so this just runs the looper for one second; the
        // test fails only if a delivered answer throws.
        waitFor("the answers", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void menuOpensInvitationsAndPasswordChange() {
        Activity main = login("13800000001", "abc123");
        menu(main, "邀请好友");
        next("YaoqinghyActivity");
        menu(main, "邀请记录");
        next("YaoqingjlActivity");
        menu(main, "修改密码");
        Activity modify = next("FindpasswordActivity");
        // type=modify decides the title and whether the code button shows.
        assertEquals("修改密码", text(modify.getWindow().getDecorView(), R.id.title));
        assertTrue(modify.findViewById(R.id.getCode).isShown());
    }
}
