/*
 * Checks that editing the name, email and password on the account screen updates both the screen
 * and the server. The server side is checked by logging in again and reading the stored profile
 * back from preferences.
 */
package com.lanrilin.spinner;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {

    @Test
    public void editsReachTheServerAndTheScreen() {
        // Launching as a known device logs member 1002 in, so the account screen has a profile to
        // load.
        StartTest.launch("device-1002");
        waitFor(() -> "1002".equals(prefs("User1")));
        AddAccountActivity activity = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
        assertEquals("Ravi", text(activity, R.id.NameValue));
        assertEquals("9000000002", text(activity, R.id.MobileValue));

        int[] edits = {R.id.NameEdit, R.id.EmailEdit, R.id.PassEdit};
        int[] values = {R.id.NameValue, R.id.EmailValue, R.id.PassValue};
        String[] changed = {"Ravindra", "ravindra@example.com", "newpass"};
        for (int i = 0; i < edits.length; i++) {
            activity.findViewById(edits[i]).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.FLEdit).getVisibility());
            ((EditText) activity.findViewById(R.id.EditAll)).setText(changed[i]);
            activity.findViewById(R.id.Update).performClick();
            // These values are copied into effectively final locals because the lambda below
            // cannot capture the changing loop index.
            int value = values[i];
            String expected = changed[i];
            waitFor(() -> expected.equals(text(activity, value)));
            assertEquals(View.GONE, activity.findViewById(R.id.FLEdit).getVisibility());
        }

        // the server has the new profile: a new login on this device reads it back
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", 0).edit().clear().commit();
        StartTest.launch("device-1002");
        waitFor(() -> "1002".equals(prefs("User1")));
        assertEquals("Ravindra", prefs("Name1"));
        assertEquals("ravindra@example.com", prefs("Email"));
        assertEquals("newpass", prefs("Pass"));
    }
}
