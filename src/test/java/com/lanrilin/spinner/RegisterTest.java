/*
 * Tests the registration form. The form helper launches RegisterActivity as an unknown device,
 * fills the seven fields in order and taps sign up. Tests check that a valid entry is stored on
 * the server and in preferences and then opens home, and that each local field check sets an
 * error. They also check that the server's reference, email and mobile refusals each show their
 * own toast, and that an email returned from sign-in fills the email field.
 */
package com.lanrilin.spinner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    static RegisterActivity form(String first, String last, String email, String mobile, String pass, String confirm, String ref) {
        RegisterActivity activity = StartTest.launch("device-new").get();
        // Waits until the device lookup has answered that this device is unregistered, and only
        // then types.
        waitFor(() -> "Please Register".equals(ShadowToast.getTextOfLatestToast()));
        int[] ids = {R.id.FirstName, R.id.SecondName, R.id.editText3, R.id.editText4, R.id.Password, R.id.ConfirmPassword, R.id.referenceId};
        String[] values = {first, last, email, mobile, pass, confirm, ref};
        // ids and values line up by index: first name, last name, email, mobile, password,
        // confirmation and reference.
        for (int i = 0; i < ids.length; i++) ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        activity.findViewById(R.id.Register_SignUP).performClick();
        return activity;
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void registrationIsStoredAndOpensHome() {
        RegisterActivity activity = form("Kiran", "Desai", "kiran@example.com", "9000000099", "pw1", "pw1", "1002");
        waitFor(activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server assigns member id 1006 to this registration, and the activity stores it along
        // with the name and email.
        assertEquals("1006", prefs("User1"));
        assertEquals("Kiran", prefs("Name1"));
        assertEquals("kiran@example.com", prefs("Email"));

        // the server stored the member: info finds it by the device
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", 0).edit().clear().commit();
        RegisterActivity again = StartTest.launch("device-new").get();
        waitFor(again::isFinishing);
        assertEquals("1006", prefs("User1"));
        // Ref keeps the reference 1002 given at registration, and Mob1 keeps the mobile number.
        assertEquals("1002", prefs("Ref"));
        assertEquals("9000000099", prefs("Mob1"));
    }

    @Test
    public void eachFieldIsChecked() {
        // Each call breaks one field of the base entry: first name Ki, last name De, email kx,
        // mobile 90000, an empty password, or an empty confirmation.
        assertNotNull(error(form("Ki", "Desai", "k@x", "900000", "p", "p", ""), R.id.FirstName));
        assertNotNull(error(form("Kiran", "De", "k@x", "900000", "p", "p", ""), R.id.SecondName));
        assertNotNull(error(form("Kiran", "Desai", "kx", "900000", "p", "p", ""), R.id.editText3));
        assertNotNull(error(form("Kiran", "Desai", "k@x", "90000", "p", "p", ""), R.id.editText4));
        assertNotNull(error(form("Kiran", "Desai", "k@x", "900000", "", "p", ""), R.id.Password));
        assertNotNull(error(form("Kiran", "Desai", "k@x", "900000", "p", "", ""), R.id.ConfirmPassword));
        // A password p with confirmation q is the one error whose message text is checked.
        assertEquals("Passwords do not Match", error(form("Kiran", "Desai", "k@x", "900000", "p", "q", ""), R.id.ConfirmPassword).toString());
    }

    @Test
    public void serverRefusalsAreToldApart() {
        // Reference 4242 is refused. startsWith allows extra text after the message.
        form("Kiran", "Desai", "kiran@example.com", "9000000099", "p", "p", "4242");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Reference ID does not found"));
        // This email already belongs to an existing member. 9000000002 is the mobile that the
        // account test shows for member 1002.
        form("Kiran", "Desai", "ravi@example.com", "9000000099", "p", "p", "1002");
        waitFor(() -> "Email Already Exist".equals(ShadowToast.getTextOfLatestToast()));
        form("Kiran", "Desai", "kiran@example.com", "9000000002", "p", "p", "");
        waitFor(() -> "Mobile Already Exist".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInResultFillsEmail() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.editText3).performClick();
        // Tapping the email field starts an activity for result, and the test answers it as
        // sign-in would, with an email extra.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", "me@example.com"));
        assertEquals("me@example.com", text(activity, R.id.editText3));
    }
}
