/*
 * Tests what RegisterActivity does at start. launch sets the device's ANDROID_ID and builds the
 * activity, so each device string selects how the backend answers. An unknown device sees the form
 * with its note and toast, and a known device is logged in and sent home. A newer server version
 * brings up an update dialog. A stored login goes home without a request, and a referral link
 * fills the reference ID.
 */
package com.lanrilin.spinner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class StartTest extends AppTest {

    static ActivityController<RegisterActivity> launch(String device) {
        // ANDROID_ID is set before the activity is created.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        return Robolectric.buildActivity(RegisterActivity.class).setup();
    }

    @Test
    public void newDeviceSeesFormNoteAndPleaseRegister() {
        RegisterActivity activity = launch("new-device").get();
        assertNotNull(activity.findViewById(R.id.Register_SignUP));
        // The note dialog is checked at once, without waiting for the server's reply.
        assertEquals("Note: Email ID", dialogTitle());
        waitFor(() -> "Please Register".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void knownDeviceIsLoggedInAndGoesHome() {
        RegisterActivity activity = launch("device-1002").get();
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Member 1002's profile is saved into Login preferences: the id, the name and the referrer
        // 1001.
        assertEquals("1002", prefs("User1"));
        assertEquals("Ravi", prefs("Name1"));
        assertEquals("1001", prefs("Ref"));
    }

    @Test
    public void newerServerVersionAsksForUpdate() throws Exception {
        backend.stop();
        // Restarts the backend from the update seed in place of the default one.
        backend = Backend.start("src/test/resources/update-seed.txt", "target/backend.p12", 443);
        RegisterActivity activity = launch("device-1001").get();
        waitFor(() -> "App Update".equals(dialogTitle()));
        // No user is stored while the update dialog is shown.
        assertNull(prefs("User1"));
    }

    @Test
    public void loggedInGoesStraightHome() {
        login("1002");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // This is checked without waiting, because the stored login alone is enough to finish
        // straight away.
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void referralLinkFillsReferenceId() {
        // A VIEW intent whose referid query parameter is 1001.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://spinner.example/join?referid=1001"));
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, link).setup().get();
        waitFor(() -> "1001".equals(text(activity, R.id.referenceId)));
        // The referral id is also saved under the RRR key.
        assertEquals("1001", prefs("RRR"));
    }
}
