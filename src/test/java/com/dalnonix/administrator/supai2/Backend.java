/*
 * Base class for the Robolectric tests and the StartApp runner. It starts one ApiServer per
 * sandbox, points the app's three addresses at it through system properties, resets the server's
 * data before each test, and sets up the device's storage, location, gallery and camera. The
 * helpers drive the app as a user would: typing, clicking, tapping, choosing from dialogs, and
 * running the main looper while network answers arrive from other threads. next and launch turn an
 * intent the app started into a running activity, because Robolectric only records started
 * activities.
 */
package com.dalnonix.administrator.supai2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnonix.administrator.supai2.activity.LoginActivity;
import com.example.administrator.supai2.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/** Starts the stand-in server once, points the app's addresses at it, reseeds it before each test; does the device's part. */
public abstract class Backend {
    /**
     * Static, so the server started by the first test serves every later one in the same sandbox.
     */
    public static ApiServer server;
    /** where this sandbox's app finds the server (each Robolectric sandbox starts its own) */
    public static String address;

    @Before
    public void reseed() throws Exception {
        // startServer must come first because reset needs an existing server.
        startServer();
        server.reset();
        device();
    }

    /** The device's part: mounted storage and the media provider. */
    public static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaProvider.pictures.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** The device's last known position. */
    public static void position(double lat, double lng) {
        // Enabling GPS makes it appear among enabled providers, so MainActivity.saveGps finds this
        // fix.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    public static void startServer() throws Exception {
        // Only the first call starts a server; address is built from the port the server reports.
        if (server == null) {
            server = ApiServer.start(0, new File("stubs/standin"));
            address = "http://127.0.0.1:" + server.port();
            // These must be set before Address is first loaded, because its fields are static
            // finals read once; setting them afterwards would not redirect the app.
            for (String key : new String[]{"supai.api", "supai.shop", "supai.files"}) {
                System.setProperty(key, address);
            }
        }
    }

    /** Logs in through the login form, as a user does; returns the screen it opens. */
    public static Activity login(String phone, String password) {
        // Clearing the login preferences keeps a token or position from an earlier test out of
        // this one.
        prefs().edit().clear().commit();
        // setup takes the activity through create, start and resume, so its views and listeners
        // exist before typing.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_username, phone);
        type(login, R.id.editText_password, password);
        click(login, R.id.button);
        return next("MainActivity");
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The wait fails after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass advances the main looper by 20 ms, runs the tasks that are due, then
            // checks; the real sleep gives network threads time to post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitForToast(String text) {
        // Only the latest toast counts, so an earlier matching toast followed by another one
        // fails.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the app to start an activity, and starts it as Android would. */
    public static Activity next(String className) {
        // A one-element array lets the lambda keep the last intent it saw. getNextStartedActivity
        // removes each intent it returns, so activities started before the wanted one are skipped.
        // The match is on the class name suffix.
        Intent[] started = new Intent[1];
        waitFor(className, () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null) {
                started[0] = i;
            }
            return started[0] != null && started[0].getComponent() != null && started[0].getComponent().getClassName().endsWith("." + className);
        });
        return launch(started[0]);
    }

    public static Activity launch(Intent intent) {
        try {
            // The class is loaded by the component's name and built with the same intent, so its
            // extras reach onCreate.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test.
        assertTrue(v.performClick());
    }

    /** A finger's tap on v: the first clickable view from v upwards takes it; a list, as a tap on that row. */
    public static void tap(View v) {
        // child trails one step behind v as the loop climbs parents. When v is a list, child is
        // the row holding the tapped view, and the tap becomes that row's item click. With no
        // clickable view or list on the way up, nothing happens.
        for (View child = v; v != null; child = v, v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v;
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
    }

    /** Clicks item n of the list in the dialog on top. */
    public static void chooseInDialog(int n) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the support and the framework AlertDialog are handled.
        ListView list = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        // The row view comes fresh from the adapter, and position and id are both n.
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        // Idling runs what the click posted, such as closing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery: the media provider lists the picture, and the picker answers with its uri. */
    public static void pickFromGallery(Activity a, File picture) {
        // The uri ends with the picture's index in pictures, which query later uses to find the
        // path.
        Uri uri = MediaProvider.add(picture.getAbsolutePath());
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // The test fails unless the app's next request for a result is a content picker.
        assertTrue(Intent.ACTION_GET_CONTENT.equals(asked.intent.getAction()));
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The camera: writes the picture where it was asked to. */
    public static void takePhoto(Activity a, File picture) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content output uri is mapped through its index to a registered path, and any other
        // uri's path is used directly; the picture's bytes are copied there, and the result
        // carries no data.
        String path = "content".equals(out.getScheme()) ? MediaProvider.pictures.get(Integer.parseInt(out.getLastPathSegment())) : out.getPath();
        Files.copy(picture.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
    }

    /** The device's media provider: the _data path of each picture it was given or asked to scan. */
    public static class MediaProvider extends ContentProvider {
        /**
         * A picture's index in this list is the last segment of its uri.
         */
        static final List<String> pictures = new ArrayList<>();

        static Uri add(String path) {
            pictures.add(path);
            return Uri.parse("content://media/external/images/media/" + (pictures.size() - 1));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Projection, selection and order are ignored; the answer is one _data row, and a
            // segment that is not a known index throws.
            cursor.addRow(new Object[]{pictures.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
