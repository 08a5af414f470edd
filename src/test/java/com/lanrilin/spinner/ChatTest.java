/*
 * Tests the chat screen against the backend. Stored messages load into the list, with each
 * message's side set by layout gravity. A sent message is confirmed and comes back when the screen
 * is reopened. An empty message is refused.
 */
package com.lanrilin.spinner;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

    static ChatActivity open(String user, int messages) {
        login(user);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Waiting for an exact count lets open serve both as the first view and as proof that a
        // sent message was stored.
        waitFor(() -> ((ListView) activity.findViewById(R.id.Lst)).getCount() == messages);
        return activity;
    }

    static int gravity(ListView list, int row) {
        // Builds a fresh row view through the adapter and reads the gravity of its LL1 layout,
        // which places a message left or right.
        return ((LinearLayout.LayoutParams) list.getAdapter().getView(row, null, list).findViewById(R.id.LL1).getLayoutParams()).gravity;
    }

    @Test
    public void historyShowsAndASentMessageIsStored() {
        ChatActivity activity = open("1002", 2);
        ListView list = (ListView) activity.findViewById(R.id.Lst);
        // For member 1002, the first stored message sits on the left and the second on the right.
        assertEquals(Gravity.LEFT, gravity(list, 0));
        assertEquals(Gravity.RIGHT, gravity(list, 1));

        ((EditText) activity.findViewById(R.id.EnterChat)).setText("Is my payout paid?");
        activity.findViewById(R.id.Send).performClick();
        waitFor(() -> "Message Sent".equals(dialogTitle()));
        assertEquals(3, list.getCount());
        open("1002", 3);
    }

    @Test
    public void emptyMessageAndNoHistory() {
        ChatActivity activity = open("1003", 0);
        waitFor(() -> "No Chat History".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.Send).performClick();
        // This is checked without waiting, so the empty-text refusal happens before any request is
        // made.
        assertEquals("Enter some message", ShadowToast.getTextOfLatestToast());
    }
}
