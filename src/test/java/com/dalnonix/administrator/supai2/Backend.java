package com.dalnonix.administrator.supai2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/** Starts the stand-in server once, points the app's addresses at it, and reseeds it before each test. */
public abstract class Backend {
    static ApiServer server;

    @Before
    public void reseed() throws Exception {
        if (server == null) {
            server = ApiServer.start(0, new File("stubs/standin"));
            String address = "http://127.0.0.1:" + server.port();
            for (String key : new String[]{"supai.api", "supai.shop", "supai.files"}) {
                System.setProperty(key, address);
            }
        }
        server.reset();
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Waits for the app to start an activity, and starts it as Android would. */
    public static Activity next(String className) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(className, () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null && started[0].getComponent().getClassName().endsWith(className);
        });
        Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
    }
}
