/*
 * Base class for the Robolectric tests. Before each test it starts a Backend from the seed file
 * unless a system property says one is already running, and it stops that backend afterwards. Its
 * static helpers log a member in by writing the Login preferences, read those preferences and view
 * text, and find the newest dialog title. They also poll the main looper until an asynchronous
 * reply has arrived.
 */
package com.lanrilin.spinner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Runs each test against a fresh backend stand-in (stubs/backend), started from the seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Backend backend;

    /** -Dbackend.running=true runs against the stand-in that the README starts on its own. */
    @Before
    public void startBackend() throws Exception {
        // Boolean.getBoolean is false when the property is unset, so a default run starts its own
        // backend on port 443. Subclasses call this method again to restart the backend after
        // stopping it.
        if (!Boolean.getBoolean("backend.running")) backend = Backend.start("stubs/backend/seed.txt", "target/backend.p12", 443);
    }

    @After
    public void stopBackend() {
        // The field is null when the property pointed the test at a backend that was already
        // running.
        if (backend != null) backend.stop();
    }

    /** Volley answers on the main looper: runs it until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The test fails once 10000 ms have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the queued main-thread work, where replies are delivered. The short
            // sleep below gives the network threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void login(String user) {
        // commit writes synchronously, so the values are in place before the activity under test
        // starts. With LOGIN set to 1, the start screen goes straight home, as StartTest checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("User1", user).putInt("LOGIN", 1).commit();
    }

    static String prefs(String key) {
        // Returns null for a key that was never stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).getString(key, null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The title of the newest dialog that has one. */
    static String dialogTitle() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog to the oldest and skips dialogs that lack the appcompat
        // title view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView title = (TextView) shown.get(i).findViewById(android.support.v7.appcompat.R.id.alertTitle);
            if (title != null) return title.getText().toString();
        }
        return null;
    }
}
