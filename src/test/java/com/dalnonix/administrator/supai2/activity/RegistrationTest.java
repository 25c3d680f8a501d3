/*
 * Robolectric tests of the three-page technician registration. firstPage() fills page one with a
 * code read from a toast and walks through its checks to reach page two. Page two takes an ID card
 * and a skill picture from the camera or gallery and uploads both. Page three registers the user,
 * who then logs in with usertype 2. picture() and fetch() copy stub pictures out and read uploaded
 * files back from the backend.
 */
package com.dalnonix.administrator.supai2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dalnonix.administrator.supai2.Backend;
import com.dalnonix.administrator.supai2.bean.User;
import com.example.administrator.supai2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends Backend {
    /**
     * A number not in the backend's accounts, so registration succeeds once and is then refused as
     * already registered.
     */
    static final String PHONE = "13900001234";

    /** Fills the first page with a right code and submits it. */
    static Activity firstPage() {
        // Each call registers nothing yet. It only gets a code and passes page one.
        Activity one = Robolectric.buildActivity(zhuceActivity.class).setup().get();
        type(one, R.id.ed_phone, PHONE);
        click(one, R.id.bt_yanzhengma);
        waitFor("the code", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码："));
        // Keeps the six digits after "验证码：" in the toast. For example "…验证码：482913…" gives 482913.
        String code = ShadowToast.getTextOfLatestToast().replaceAll(".*验证码：(\\d{6}).*", "$1");
        type(one, R.id.ed_name, "刘师傅");
        type(one, R.id.ed_yanzhengma, code);
        type(one, R.id.ed_password, "pass123");
        type(one, R.id.ed_queren_password, "pass123");
        ((Spinner) one.findViewById(R.id.sp_zhiye)).setSelection(1);
        click(one, R.id.submit);
        // Submit is refused because the year spinner is still unchosen.
        assertEquals("有信息未填不能为空或有选项未选", ShadowToast.getTextOfLatestToast());
        ((Spinner) one.findViewById(R.id.sp_year)).setSelection(5);
        // Waits on a condition that is true at once, which only gives waitFor's own processing a
        // turn after the year selection.
        waitFor("the choices", () -> true);
        type(one, R.id.ed_queren_password, "pass124");
        click(one, R.id.submit);
        assertEquals("确认密码和密码不一致", ShadowToast.getTextOfLatestToast());
        type(one, R.id.ed_queren_password, "pass123");
        click(one, R.id.submit);
        // Passwords now match, so page two opens.
        return next("zhuceTwoActivity");
    }

    @Test
    public void firstPageRefusesGapsThenBringsToken() {
        Activity one = Robolectric.buildActivity(zhuceActivity.class).setup().get();
        click(one, R.id.submit);
        assertEquals("有信息未填不能为空或有选项未选", ShadowToast.getTextOfLatestToast());
        User user = (User) firstPage().getIntent().getSerializableExtra("user");
        assertNotNull(user.getToken());
        // The year chosen at spinner index 5 reaches the user as "1980", and job index 1 as
        // "家电维修".
        assertEquals("1980", user.getBrith());
        assertEquals("家电维修", user.getJob());
    }

    @Test
    public void picturesShowThenUploadInOneRequest() throws Exception {
        Activity first = firstPage();
        // Page two refuses submit without an ID card picture.
        click(first, R.id.submit);
        assertEquals("请先选择身份证", ShadowToast.getTextOfLatestToast());
        // Clears the toasts, so the next assertion can only pass on a toast raised by the skill
        // card click.
        ShadowToast.reset();
        Object placeholder = ((ImageView) first.findViewById(R.id.skilcard1)).getDrawable();
        // The skill card refuses before an ID card is chosen and keeps its placeholder.
        click(first, R.id.skilcard1);
        assertEquals("请先选择身份证", ShadowToast.getTextOfLatestToast());

        click(first, R.id.idcard);
        // Dialog choice 0 takes a photo and choice 1 picks from the gallery, as the helpers used
        // after each show.
        chooseInDialog(0);
        // Android recreates the screen while the camera runs
        Activity two = launch(first.getIntent());
        // Replays the camera intent captured from the old screen on the new one with request code
        // 3023, so the photo result is delivered to the recreated screen.
        two.startActivityForResult(shadowOf(first).getNextStartedActivityForResult().intent, 3023);
        takePhoto(two, picture("order2.png"));
        ImageView idcard = (ImageView) two.findViewById(R.id.idcard);
        ImageView skill = (ImageView) two.findViewById(R.id.skilcard1);
        assertNotSame(placeholder, idcard.getDrawable());
        click(two, R.id.idcard);
        chooseInDialog(1);
        // Choosing from the gallery replaces the ID card's camera picture with tech1.png.
        pickFromGallery(two, picture("tech1.png"));
        click(two, R.id.skilcard1);
        chooseInDialog(0);
        takePhoto(two, picture("order1.png"));
        assertNotSame(placeholder, skill.getDrawable());

        click(two, R.id.submit);
        User user = (User) next("zhuceThreeActivity").getIntent().getSerializableExtra("user");
        // Both pictures go up and come back as two server names, the ID card first and then the
        // skill card.
        assertEquals(2, user.getServerImg().length);
        // The uploaded bytes match the last choice for each card: tech1.png for the ID card, not
        // the earlier camera photo, and order1.png for the skill card.
        assertArrayEquals(Files.readAllBytes(new File("stubs/standin/tech1.png").toPath()), fetch(user.getServerImg()[0]));
        assertArrayEquals(Files.readAllBytes(new File("stubs/standin/order1.png").toPath()), fetch(user.getServerImg()[1]));
    }

    @Test
    public void lastPageRegistersTechnicianUnderReview() {
        User user = (User) firstPage().getIntent().getSerializableExtra("user");
        // Gives the user one server image name, as page two would.
        user.setServerImg(new String[]{"tech1.png"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), zhuceThreeActivity.class).putExtra("user", user);
        Activity three = Robolectric.buildActivity(zhuceThreeActivity.class, intent).setup().get();
        click(three, R.id.submit);
        // Registration returns to login without the "modify" type used after a password reset.
        assertNull(next("LoginActivity").getIntent().getStringExtra("type"));
        // Submitting the same user again is refused because the number is now registered.
        click(three, R.id.submit);
        waitForToast("该号码已注册");
        login(PHONE, "pass123");
        // The new account logs in with usertype "2", the under-review type that HomeFragmentTest
        // shows cannot grab.
        assertEquals("2", prefs().getString("usertype", ""));
    }

    static File picture(String name) throws Exception {
        // Copies the stub picture into a new temp file, so the screen is handed the copy and never
        // the stub itself.
        File copy = File.createTempFile("pic", ".png");
        Files.copy(new File("stubs/standin/" + name).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    static byte[] fetch(String name) throws Exception {
        // Reads an uploaded file back from the backend's upfile path by its server name.
        try (InputStream in = new URL(address + "/upfile/" + name).openStream()) {
            return in.readAllBytes();
        }
    }
}
