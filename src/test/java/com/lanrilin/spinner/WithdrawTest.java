/*
 * Tests the withdraw screen against the backend. open logs in and waits for the balance line,
 * claim picks a payment mode and fills the form, and error reads a field's error text. Tests cover
 * a successful claim that lowers the balance, a refused overdraw, the balance shown under a comma
 * locale, and refusals for a zero balance and for no mode. They also cover each mode's field
 * checks and the PAN field being hidden once the country is changed to US.
 */
package com.lanrilin.spinner;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends AppTest {

    static WithDrawActivity open(String user, String balance) {
        login(user);
        WithDrawActivity activity = Robolectric.buildActivity(WithDrawActivity.class).setup().get();
        // The balance text is compared exactly as formatted, for example Bal: $5.000 for member
        // 1002.
        waitFor(() -> text(activity, R.id.Balance).equals("Bal: $" + balance));
        return activity;
    }

    /** Picks a mode, fills the form (null leaves a field as it is) and taps Proceed. */
    static void claim(WithDrawActivity activity, int mode, String id, String amount, String... bank) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        // Selecting only on a change avoids waiting for a selection event, since setting the
        // current position again does not fire onItemSelected.
        if (spinner.getSelectedItemPosition() != mode) {
            spinner.setSelection(mode);
            waitFor(() -> activity.Pos == mode);
        }
        int[] fields = {R.id.GetMobile, R.id.WithAmount, R.id.BankName, R.id.BankIFSC, R.id.BankSWIFT, R.id.BankPAN};
        String[] values = new String[6];
        values[0] = id;
        values[1] = amount;
        // bank fills BankName, BankIFSC, BankSWIFT and BankPAN in that order. More than four
        // values would overflow values.
        System.arraycopy(bank, 0, values, 2, bank.length);
        for (int i = 0; i < fields.length; i++) {
            if (values[i] != null) ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        activity.findViewById(R.id.Procedd).performClick();
    }

    static String error(WithDrawActivity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Returns null when the field has no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void claimLowersTheBalanceAndOverdrawIsRefused() {
        WithDrawActivity activity = open("1002", "5.000");
        activity.findViewById(R.id.Rules).performClick();
        assertTrue(text(activity, R.id.RulesText).startsWith("Withdraw any amount"));

        // A mode 4 claim of 2 with PAN ABCDE1234F. The bank name, IFSC and SWIFT fields stay as
        // they are.
        claim(activity, 4, "ravi@paypal.example", "2", null, null, null, "ABCDE1234F");
        waitFor(() -> "Success".equals(dialogTitle()));
        // 5.000 minus 2 leaves 3, which is shown as Bal: $3.0.
        assertEquals("Bal: $3.0", text(activity, R.id.Balance));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.FLSuccess).getVisibility());

        // 50 exceeds the remaining 3 and is refused with a Failed dialog. The PAN keeps its
        // earlier value.
        claim(activity, 4, "ravi@paypal.example", "50");
        waitFor(() -> "Failed".equals(dialogTitle()));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void balanceShowsWhereCommaIsTheDecimalSeparator() {
        // Under the German locale, member 1002's balance reads Bal: $5,000.
        open("1002", "5,000");
    }

    @Test
    public void zeroBalanceAndNoModeAreRefused() {
        WithDrawActivity activity = open("1003", "0.000");
        claim(activity, 4, "meena@paypal.example", "1");
        // This is checked straight after the tap, so the zero-balance refusal comes before any
        // request is made.
        assertEquals("Your Balance is Zero", ShadowToast.getTextOfLatestToast());

        activity = open("1002", "5.000");
        // Position 0 is no payment mode.
        claim(activity, 0, "", "1");
        assertEquals("Select payment mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachModeChecksItsFields() {
        WithDrawActivity activity = open("1002", "5.000");
        // Mode 1 requires a 10-digit number, so 90000 is refused.
        claim(activity, 1, "90000", "1");
        assertEquals("Enter 10 digit number", error(activity, R.id.GetMobile));
        claim(activity, 4, "short", "1");
        assertEquals("Enter Valid ID", error(activity, R.id.GetMobile));

        // Mode 6 shows the bank fields, including SWIFT. The name Ann is refused.
        claim(activity, 6, "12345678", "1", "Ann", "ABCD0001", "ABCDEF", "ABCDE1234F");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.BankSWIFT).getVisibility());
        assertEquals("Enter Valid Full Name", error(activity, R.id.BankName));
        // Later calls pass null for fields already checked, so each step fixes one field and
        // reaches the next check. Here a two-word name passes and IFSC ABC fails.
        claim(activity, 6, null, null, "Ann Lee", "ABC");
        assertEquals("Enter Valid IFSC Code", error(activity, R.id.BankIFSC));
        claim(activity, 6, null, null, null, "ABCD0001", "AB");
        assertEquals("Enter Valid SWIFT Code", error(activity, R.id.BankSWIFT));
        claim(activity, 6, null, null, null, null, "ABCDEF", "");
        assertEquals("Enter Valid PAN ID", error(activity, R.id.BankPAN));
        // Switching back to mode 4 hides the SWIFT field again.
        claim(activity, 4, "ravi@paypal.example", "");
        assertEquals(View.GONE, activity.findViewById(R.id.BankSWIFT).getVisibility());
    }

    @Test
    public void panIsAskedInIndiaOnly() {
        WithDrawActivity activity = open("1002", "5.000");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.BankPAN).getVisibility());
        ((CountryCodePicker) activity.findViewById(R.id.ccp)).setCountryForNameCode("US");
        // Setting the picker to US hides the PAN field.
        assertEquals(View.GONE, activity.findViewById(R.id.BankPAN).getVisibility());
        // With the PAN field hidden, an empty PAN still leads to Success.
        claim(activity, 6, "12345678", "1", "Ann Lee", "ABCD0001", "ABCDEF", "");
        waitFor(() -> "Success".equals(dialogTitle()));
    }
}
