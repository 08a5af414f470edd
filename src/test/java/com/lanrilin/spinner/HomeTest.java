/*
 * Checks that each home button starts its screen and that TempActivity sets up a content view.
 */
package com.lanrilin.spinner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    @Test
    public void opensEachScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] buttons = {R.id.Earnings, R.id.Withdraw, R.id.Chat, R.id.Account};
        Class<?>[] screens = {EarningsActivity.class, WithDrawActivity.class, ChatActivity.class, AddAccountActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tempActivityOpens() {
        TempActivity temp = Robolectric.buildActivity(TempActivity.class).setup().get();
        // A single child under android.R.id.content is the view TempActivity set.
        assertEquals(1, ((android.view.ViewGroup) temp.findViewById(android.R.id.content)).getChildCount());
    }
}
