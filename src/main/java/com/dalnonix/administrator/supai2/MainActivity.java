/*
 * Keeps four list fragments in one container and switches among them from a four-button bar.
 * onCreate wires each bar button to onClick and stores the last known position in the login
 * preferences. It then opens tab 1 when the launching intent carries tiaozhuan=dingdan, and tab 0
 * otherwise. Every switch goes through showTab, which hides, shows or first adds fragments in one
 * synchronous transaction. The options menu's three item ids double as indexes into a class array
 * of screens to start.
 */
package com.dalnonix.administrator.supai2;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.example.administrator.supai2.R;
import com.dalnonix.administrator.supai2.activity.FindpasswordActivity;
import com.dalnonix.administrator.supai2.activity.YaoqinghyActivity;
import com.dalnonix.administrator.supai2.activity.YaoqingjlActivity;
import com.dalnonix.administrator.supai2.fragment.AllDindanFragment;
import com.dalnonix.administrator.supai2.fragment.DoneDindanFragment;
import com.dalnonix.administrator.supai2.fragment.HomeFragment;
import com.dalnonix.administrator.supai2.fragment.ServerDingdanFragment;

/*
  主界面：底部按钮切换 抢单、订单、维修中、已完成
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * TABS[i] and fragments[i] pair by index, so both arrays must keep the same order and length;
     * each fragment is created once per activity instance and reused on every switch.
     */
    private static final int[] TABS = {R.id.tab_qiangdan, R.id.tab_dingdan, R.id.tab_weixiu, R.id.tab_done};
    private final Fragment[] fragments = {new HomeFragment(), new ServerDingdanFragment(), new AllDindanFragment(), new DoneDindanFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        saveGps();
        // 抢单成功后跳到订单
        showTab("dingdan".equals(getIntent().getStringExtra("tiaozhuan")) ? 1 : 0);
    }

    // 切换时隐藏其他页面而不移除，页面的网络回调到达时仍然连着界面
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            // A fragment never added yet is skipped, since only an attached fragment can be
            // hidden.
            if (i != index && fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            } else if (i == index) {
                if (fragments[i].isAdded()) {
                    transaction.show(fragments[i]);
                } else {
                    // The first visit adds the fragment into R.id.content; later visits only show
                    // it, so no fragment is added twice.
                    transaction.add(R.id.content, fragments[i]);
                }
            }
            // Only the chosen button gets the highlight colour; the others get 0, which is
            // transparent.
            findViewById(TABS[i]).setBackgroundColor(i == index ? 0xffcc5200 : 0);
        }
        // commitNow applies the transaction before returning, so isAdded is already true on the
        // next call; with a queued commit, a quick second tap could try to add the same fragment
        // again.
        transaction.commitNow();
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id is not in TABS changes nothing.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    // 保存最近的位置 "lat,lng"，派单列表用来计算距离
    private void saveGps() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, and the first one with a stored fix wins; with
            // none, gps keeps its previous value. The doubles are concatenated as written, e.g.
            // 28.194 and 112.982 give 28.194,112.982.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    getSharedPreferences("login", MODE_PRIVATE).edit()
                            .putString("gps", location.getLatitude() + "," + location.getLongitude()).commit();
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 0 to 2 are used by onOptionsItemSelected as indexes into its screens array.
        menu.add(0, 0, 0, "邀请好友");
        menu.add(0, 1, 1, "邀请记录");
        menu.add(0, 2, 2, "修改密码");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?>[] screens = {YaoqinghyActivity.class, YaoqingjlActivity.class, FindpasswordActivity.class};
        // Ids from 3 upward are not in the array and go to the default handling.
        if (item.getItemId() >= screens.length) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, screens[item.getItemId()]);
        // Item 2 reuses FindpasswordActivity with type=modify, which the tests expect to show the
        // 修改密码 title.
        if (item.getItemId() == 2) {
            intent.putExtra("type", "modify");
        }
        startActivity(intent);
        return true;
    }
}
