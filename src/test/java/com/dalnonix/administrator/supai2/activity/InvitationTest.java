/*
 * Robolectric tests of the two invitation screens reached from the main menu, each a WebView page
 * on the backend. page() logs in, opens the screen, checks the loaded URL and the progress bar,
 * then ends the load by hand. The records test then shares the technician's picture to the WeChat
 * timeline through the stubbed WXAPIFactory, whose SENT list records each request.
 */
package com.dalnonix.administrator.supai2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.dalnonix.administrator.supai2.Backend;
import com.dalnonix.administrator.supai2.MainActivityTest;
import com.example.administrator.supai2.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;

/**
 * Native graphics mode gives bitmaps real pixels, so the shared image bytes can be decoded and
 * measured below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitationTest extends Backend {

    /** Opens the screen from the main menu and checks the page it loads for the technician, shown when finished. */
    static Activity page(String menu, String screen, String action) {
        Activity main = login("13800000001", "abc123");
        MainActivityTest.menu(main, menu);
        Activity page = next(screen);
        WebView web = (WebView) page.findViewById(R.id.yaoqing_webview);
        // The expected URL joins the backend address with the action for this screen and userid=1,
        // the id the login test shows is saved for this account.
        String url = address + "/wechat/index.php?module=shop&action=" + action + "&userid=1";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // While the page is loading, the progress bar is visible and the list layout is gone.
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_progressbar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.linearLayout_list).getVisibility());
        // Calls the WebView client's onPageFinished directly to simulate the end of the load,
        // which must hide the progress bar and show the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, page.findViewById(R.id.home_progressbar).getVisibility());
        assertTrue(web.isShown());
        return page;
    }

    @Test
    public void inviteFriendsPage() {
        page("邀请好友", "YaoqinghyActivity", "yaoqinghy");
    }

    @Test
    public void recordsPageSharesTechnicianPictureToTimeline() throws Exception {
        // SENT is static, so it is cleared first to count only this test's share requests.
        WXAPIFactory.SENT.clear();
        Activity records = page("邀请记录", "YaoqingjlActivity", "yaoqing");
        click(records, R.id.share);
        waitFor("the share", () -> WXAPIFactory.SENT.size() == 1);
        SendMessageToWX.Req req = WXAPIFactory.SENT.get(0);
        // The request must target the timeline scene rather than a chat.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(req.message.mediaObject.imageData));
        assertEquals(120, picture.getWidth());
        // Checks the 120-pixel-wide image at its centre, comparing only the RGB bits by masking
        // off the alpha byte.
        assertEquals(0x1e88e5, picture.getRGB(60, 60) & 0xffffff);
        BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(req.message.thumbData));
        // The thumbnail is a separate 50 by 50 image.
        assertEquals(50, thumb.getWidth());
        assertEquals(50, thumb.getHeight());

        // Points the saved picture name at a file the backend does not have, so the second share
        // must send nothing.
        prefs().edit().putString("pic", "missing.png").commit();
        click(records, R.id.share);
        // Sleeps and then lets waitFor run once, giving any late share time to arrive before the
        // count is checked again.
        Thread.sleep(1000);
        waitFor("nothing more", () -> true);
        assertEquals(1, WXAPIFactory.SENT.size());
    }
}
