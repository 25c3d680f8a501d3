/*
 * Runs the app under Robolectric as a scripted session. run places the device at -Dgps, launches
 * the package's launcher activity, then performs each action line, lets the app settle, and prints
 * the screen. A stack of ActivityControllers models the back stack: settle pushes activities the
 * app starts and pops finished ones, moving the lifecycle of the one below. find looks up a view
 * by id name, checking the top dialog before the screen. print writes visible texts, the dialog,
 * new toasts and held share requests to standard output. screenshot draws the final top window.
 */
package com.dalnonix.administrator.supai2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start command: runs the app as Android would, with Robolectric as its host. Starts the stand-in server,
 * launches the manifest's launcher, performs the actions of the file named by -Dactions (one a line), and
 * after each prints the screen; the last screen goes to the PNG named by -Dshot. Not a test: run it with
 * mvn -B -q test -Dtest=StartApp -Dactions=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends Backend {
    /**
     * The top of the stack is the current screen.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The toast count as of the last print, so only toasts shown since then are printed.
     */
    private int toastsShown;
    /**
     * Keys join a WebView's hash code and a url, so each page on each view is finished once.
     */
    private final Set<String> finished = new HashSet<>();

    @Test
    public void run() throws Exception {
        // -Dgps is lat,lng; both parts are required.
        String[] gps = System.getProperty("gps", "28.1940,112.9820").split(",");
        position(Double.parseDouble(gps[0]), Double.parseDouble(gps[1]));

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        push(launcher);
        settle();
        print("launch");
        String file = System.getProperty("actions");
        // Without -Dactions only the launch screen is printed before the screenshot.
        List<String> actions = file == null ? new ArrayList<>() : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
        for (String line : actions) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // The limit of 4 keeps spaces in the last field: type note hello big world gives
            // a[2]=hello and a[3]=big world, and the text becomes hello big world.
            perform(line.trim().split("\\s+", 4));
            settle();
            print(line.trim());
        }
        screenshot(new File(System.getProperty("shot", "target/screen.png")));
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void perform(String[] a) throws Exception {
        Activity act = current();
        switch (a[0]) {
            case "type": {
                // $code: the SMS code, as the server's answer shows it
                String text = a.length > 2 ? a[2] + (a.length > 3 ? " " + a[3] : "") : "";
                // The first run of six digits in the latest toast replaces the whole string: a
                // toast containing 123456 gives 123456, and a toast without such a run gives an
                // empty code.
                String code = String.valueOf(ShadowToast.getTextOfLatestToast()).replaceAll("(?s).*?(\\d{6}).*|.*", "$1");
                ((TextView) find(a[1])).setText(text.replace("$code", code));
                break;
            }
            case "click":
                // Unlike Backend.click, a view without a listener does not fail here.
                find(a[1]).performClick();
                break;
            case "select":
                ((Spinner) find(a[1])).setSelection(Integer.parseInt(a[2]));
                break;
            case "row": {
                ListView list = (ListView) find(a[1]);
                // a[2] counts data rows, so the header count is added: with one XListView header,
                // row 0 is position 1, and XListView subtracts it again before its listener sees
                // it.
                int pos = Integer.parseInt(a[2]) + list.getHeaderViewsCount();
                list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
                break;
            }
            case "tap": {
                ListView list = (ListView) find(a[1]);
                // Only on-screen rows exist as children, so the index is shifted by the first
                // visible position, and the row must be visible.
                View row = list.getChildAt(Integer.parseInt(a[2]) + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
                tap(row.findViewById(id(a[3])));
                break;
            }
            case "pull": {
                View list = find(a[1]);
                long t = android.os.SystemClock.uptimeMillis();
                // The steps are {action, y} at x=50: down at 10, moves to 100 and 200, then up at
                // 200. The 190-pixel pull exceeds XListView's 60, so a list at its top refreshes.
                for (float[] step : new float[][]{{0, 10}, {2, 100}, {2, 200}, {1, 200}}) {
                    list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, (int) step[0], 50, step[1], 0));
                }
                break;
            }
            case "item":
                chooseInDialog(Integer.parseInt(a[1]));
                break;
            case "gallery":
                pickFromGallery(act, new File(a[1]));
                break;
            case "camera":
                takePhoto(act, new File(a[1]));
                break;
            case "menu": {
                RoboMenu menu = new RoboMenu(act);
                act.onCreateOptionsMenu(menu);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.getTitle().toString().equals(a[1])) {
                        act.onOptionsItemSelected(item);
                    }
                }
                break;
            }
            case "back":
                // Back closes a showing dialog first and only otherwise goes to the activity.
                if (dialog() != null) {
                    dialog().dismiss();
                } else {
                    act.onBackPressed();
                }
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + String.join(" ", a));
        }
    }

    private int id(String name) {
        // Ids are looked up by name in the app's package; 0 means no such id.
        int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no view id " + name);
        }
        return id;
    }

    /** The view with that id: in the dialog on top, else on the screen; a shown one first. */
    private View find(String name) {
        // The dialog on top is searched first, then the shown views on the screen, and last any
        // view with the id, hidden or not.
        View v = dialog() == null ? null : shown(dialog().getWindow().getDecorView(), id(name));
        v = v != null ? v : shown(current().getWindow().getDecorView(), id(name));
        v = v != null ? v : current().findViewById(id(name));
        if (v == null) {
            throw new IllegalArgumentException("no view " + name + " on " + current().getClass().getSimpleName());
        }
        return v;
    }

    /**
     * Depth-first; the first shown match wins.
     */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog already dismissed counts as none.
        return d != null && d.isShowing() ? d : null;
    }

    /** Lets the app work for a while: answers arrive, started activities open, finished ones close. */
    private void settle() {
        // Settling always lasts -Dsettle milliseconds (default 1500), however soon the app goes
        // idle.
        long end = System.currentTimeMillis() + Long.getLong("settle", 1500);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Each pass takes at most one started intent; the screen below is paused and stopped
            // before the new one is pushed.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                stack.peek().pause().stop();
                push(started);
            }
            finishPages(current().getWindow().getDecorView());
            // The size check keeps the bottom activity even when it finishes; each pop destroys
            // the top one and restarts and resumes the one below.
            while (stack.size() > 1 && current().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends settling early.
                return;
            }
        }
    }

    /** The WebView's part: each page asked for finishes loading. */
    private void finishPages(View v) {
        // finished.add returns true only the first time for this view and url, so onPageFinished
        // runs once per page.
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null
                && finished.add(v.hashCode() + shadowOf((WebView) v).getLastLoadedUrl())
                && shadowOf((WebView) v).getWebViewClient() != null) {
            shadowOf((WebView) v).getWebViewClient().onPageFinished((WebView) v, shadowOf((WebView) v).getLastLoadedUrl());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            finishPages(((ViewGroup) v).getChildAt(i));
        }
    }

    private void push(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the new activity through create, start and resume.
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print(String action) {
        StringBuilder out = new StringBuilder("> " + action + "\nactivity: " + current().getClass().getSimpleName() + "\n");
        texts(current().getWindow().getDecorView(), "  ", out);
        if (dialog() != null) {
            out.append("dialog:\n");
            texts(dialog().getWindow().getDecorView(), "  ", out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // A toast is printed only if the count grew since the last print, even if its text
        // repeats.
        if (ShadowToast.shownToastCount() > toastsShown) {
            out.append("toast: ").append(toast).append('\n');
        }
        toastsShown = ShadowToast.shownToastCount();
        // The last request's picture is decoded to report its size, next to the count and the
        // thumb's byte length.
        if (!WXAPIFactory.SENT.isEmpty()) {
            SendMessageToWX.Req req = WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
            byte[] image = req.message.mediaObject.imageData;
            Bitmap picture = BitmapFactory.decodeByteArray(image, 0, image.length);
            out.append("wechat: ").append(WXAPIFactory.SENT.size()).append(" request(s) held; last: scene ").append(req.scene)
                    .append(", picture ").append(picture.getWidth()).append('x').append(picture.getHeight())
                    .append(", thumb ").append(req.message.thumbData.length).append(" bytes\n");
        }
        System.out.println(out);
    }

    private void texts(View v, String indent, StringBuilder out) {
        // Hidden views and their subtrees are skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof WebView) {
            out.append(indent).append("web page: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
        }
        // A TextView with an id prints as id name: text, one without an id prints only its text,
        // and empty texts are left out.
        if (v instanceof TextView && v.getId() != View.NO_ID && ((TextView) v).getText().length() > 0) {
            out.append(indent).append(v.getResources().getResourceEntryName(v.getId())).append(": ")
                    .append(((TextView) v).getText()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(indent).append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String rowIndent = indent;
                // List children, except those of a Spinner, are labelled with data indexes: with
                // one header and first visible 0, child 0 is row -1 and child 1 is row 0.
                if (g instanceof AdapterView && !(g instanceof Spinner)) {
                    int row = ((AdapterView<?>) g).getFirstVisiblePosition() + i
                            - (g instanceof ListView ? ((ListView) g).getHeaderViewsCount() : 0);
                    out.append(indent).append("[row ").append(row).append("]\n");
                    rowIndent = indent + "  ";
                }
                texts(g.getChildAt(i), rowIndent, out);
            }
        }
    }

    private void screenshot(File file) throws Exception {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : current().getWindow().getDecorView();
        // A size of at least 1 keeps createBitmap valid for a window that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
