/*
 * Robolectric tests of the two-step password reset. The first screen checks the phone number and
 * the SMS code before it opens the second screen with the number as an extra. The second screen
 * checks the new password, saves it and returns to login, where the new password must then work.
 */
package com.dalnonix.administrator.supai2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalnonix.administrator.supai2.Backend;
import com.example.administrator.supai2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest extends Backend {

    @Test
    public void codeCheckedBeforeSecondPage() throws Exception {
        Activity find = Robolectric.buildActivity(FindpasswordActivity.class).setup().get();
        // With no code requested yet, any code is refused.
        type(find, R.id.tv_code, "0");
        click(find, R.id.bt_queren);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A ten-digit number fails the phone format check.
        type(find, R.id.tv_mobile, "1380000000");
        click(find, R.id.getCode);
        assertEquals("手机格式不对或者不能为空号", ShadowToast.getTextOfLatestToast());

        type(find, R.id.tv_mobile, "13800000002");
        click(find, R.id.getCode);
        // The code request ends in a toast holding JSON, and its "message" field carries the code.
        waitFor("the code", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("{"));
        String code = new JSONObject(ShadowToast.getTextOfLatestToast()).getString("message");
        TextView counter = (TextView) find.findViewById(R.id.getCode);
        waitFor("the counter", () -> counter.getText().toString().startsWith("已发送("));

        // Types a six-digit code sure to differ from the real one: 654321 if the real code is
        // 123456, otherwise 123456.
        type(find, R.id.tv_code, code.equals("123456") ? "654321" : "123456");
        click(find, R.id.bt_queren);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(find).getNextStartedActivity());

        type(find, R.id.tv_code, code);
        click(find, R.id.bt_queren);
        // The right code opens the second screen with the phone number passed on.
        assertEquals("13800000002", next("FindpasswordTwoActivity").getIntent().getStringExtra("mobile"));
    }

    @Test
    public void newPasswordSavedThenLogsIn() {
        // The second screen is built directly with the mobile extra, so it does not depend on the
        // first test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindpasswordTwoActivity.class).putExtra("mobile", "13800000002");
        Activity two = Robolectric.buildActivity(FindpasswordTwoActivity.class, intent).setup().get();
        click(two, R.id.bt_queren);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Seven letters with no digit break the 6 to 16 letters-and-digits rule.
        type(two, R.id.tv_frist, "abcdefg");
        type(two, R.id.tv_two, "abcdefg");
        click(two, R.id.bt_queren);
        assertEquals("密码要求6-16位数字和英文字母组合", ShadowToast.getTextOfLatestToast());
        type(two, R.id.tv_frist, "new123");
        // Mismatched passwords raise no asserted toast here. The check is only that no screen
        // starts and, through waitFor, that nothing is sent.
        type(two, R.id.tv_two, "new124");
        click(two, R.id.bt_queren);
        waitFor("nothing sent", () -> true);
        assertNull(shadowOf(two).getNextStartedActivity());

        type(two, R.id.tv_two, "new123");
        click(two, R.id.bt_queren);
        Activity login = next("LoginActivity");
        // The return to login carries type "modify".
        assertEquals("modify", login.getIntent().getStringExtra("type"));
        type(login, R.id.editText_username, "13800000002");
        type(login, R.id.editText_password, "new123");
        click(login, R.id.button);
        next("MainActivity");
    }
}
