/*
 * Robolectric tests of the login screen. They cover its registration as the launcher, a right
 * login that stores the session in shared preferences, a wrong password that stores nothing, a
 * saved token that skips the form, and the link to registration.
 */
package com.dalnonix.administrator.supai2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dalnonix.administrator.supai2.Backend;
import com.example.administrator.supai2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Backend {

    @Test
    public void launcherShowsLoginForm() {
        // An explicit launcher intent limited to this app's package. Resolving it shows which
        // activity the manifest marks as the launcher.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);
        // setup() drives the activity through create, start and resume, so the form is laid out
        // and visible.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.editText_username).isShown());
    }

    @Test
    public void rightLoginSavesSessionAndOpensMain() {
        login("13800000001", "abc123");
        // A token of "0" is the default meaning no session, so any other value shows the login
        // stored one.
        assertNotEquals("0", prefs().getString("token", "0"));
        assertEquals("13800000001", prefs().getString("loginName", ""));
        // The user id, the type 1 and the picture name come from the backend's account and are
        // kept for later screens.
        assertEquals("1", prefs().getString("userid", ""));
        assertEquals("1", prefs().getString("usertype", ""));
        assertEquals("tech1.png", prefs().getString("pic", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_username, "13800000001");
        type(login, R.id.editText_password, "wrong1");
        click(login, R.id.button);
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves the token at its default.
        assertEquals("0", prefs().getString("token", "0"));
    }

    @Test
    public void savedTokenSkipsForm() {
        // Any stored token makes the screen finish at once and go on to MainActivity without
        // showing the form.
        prefs().edit().putString("token", "t").commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        next("MainActivity");
    }

    @Test
    public void registrationLinkOpensRegistration() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.zhuce);
        next("zhuceActivity");
    }
}
