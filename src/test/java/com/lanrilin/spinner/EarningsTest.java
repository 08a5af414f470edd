/*
 * Drives the five-tab earnings screen against the backend. Each tab's list is reached by paging
 * the ViewPager and finding the fragment by the tag FragmentPagerAdapter gives it. Tests check the
 * rows each tab shows and that failed loads close their wait dialogs, show a toast, and load again
 * once the backend is back. They also check that an unknown member gets empty tabs, that the
 * banner request is made, and that tapping upline and payout rows posts to a web view.
 */
package com.lanrilin.spinner;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class EarningsTest extends AppTest {

    static EarningsActivity open(String user) {
        login(user);
        return Robolectric.buildActivity(EarningsActivity.class).setup().get();
    }

    /** Each tab's list, by tab. */
    static final int[] LISTS = {R.id.List, R.id.List, R.id.PayoutsList, R.id.NetworkList, R.id.EarnList};

    /** Shows tab i and gives its list once it holds rows. */
    static ListView tab(EarningsActivity activity, int i, int rows) {
        ((ViewPager) activity.findViewById(R.id.ViewPager)).setCurrentItem(i, false);
        // Fragments are created as the pager settles, so the helper waits for both the fragment
        // and its view.
        waitFor(() -> fragment(activity, i) != null && fragment(activity, i).getView() != null);
        ListView list = (ListView) fragment(activity, i).getView().findViewById(LISTS[i]);
        // Rows arrive with the reply, so the adapter count is polled until it matches.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    static Fragment fragment(EarningsActivity activity, int i) {
        // FragmentPagerAdapter tags each fragment it adds with android:switcher:, the pager's view
        // id and the position, so this lookup finds tab i.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ViewPager + ":" + i);
    }

    static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void fiveTabsShowTheMembersRows() {
        EarningsActivity activity = open("1002");
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tab)).getTabCount());

        ListView earnings = tab(activity, 0, 4);
        // EarningFragment prefixes "$ " to the server's Amount, giving "$ 2.500".
        assertEquals("$ 2.500", cell(earnings, 0, R.id.Amount));

        ListView network = tab(activity, 1, 10);
        // The first two network rows hold the Lv1 and Lv2 counts: 2 and 1 members.
        assertEquals("2", cell(network, 0, R.id.Members));
        assertEquals("1", cell(network, 1, R.id.Members));

        ListView levels = tab(activity, 2, 11);
        assertEquals("$ 2.5", cell(levels, 0, R.id.Amount));
        assertEquals("$ 1.25", cell(levels, 1, R.id.Amount));
        Spinner spin = (Spinner) activity.findViewById(R.id.Spin);
        // Calls the listener directly with position 1, which switches the Levels tab to its other
        // period.
        spin.getOnItemSelectedListener().onItemSelected(spin, null, 1, 1);
        levels.scrollListBy(levels.getHeight()); // the member scrolls while the other period loads
        // Both periods give 11 rows, so the wait also checks a cell value to tell the new rows
        // from the old.
        waitFor(() -> levels.getAdapter().getCount() == 11 && cell(levels, 2, R.id.Amount).equals("$ 0.5"));
        assertEquals("$ 0.0", cell(levels, 0, R.id.Amount));

        ListView upline = tab(activity, 3, 10);
        assertEquals("1001", cell(upline, 0, R.id.Members));
        assertEquals("--", cell(upline, 1, R.id.Members));

        ListView payouts = tab(activity, 4, 2);
        assertEquals("Paid", cell(payouts, 0, R.id.Status));
        assertEquals("$ 0.750", cell(payouts, 1, R.id.Amount));

        activity.findViewById(R.id.SessionsReq).performClick();
        // The SessionsReq button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadsCloseTheWaitSayWhyAndLoadAgainLater() throws Exception {
        // With the backend stopped, every tab's first load fails.
        backend.stop();
        EarningsActivity activity = open("1002");
        tab(activity, 3, 0);
        // Five toasts are expected, one for each tab's failed load, once paging to tab 3 has
        // created all five fragments.
        waitFor(() -> ShadowToast.shownToastCount() == 5);
        // No wait dialog may still be showing after the failures.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        startBackend();
        // Returning to tab 0 is expected to rebuild its view. Because the error listener cleared
        // F1, that view loads afresh.
        tab(activity, 0, 4);
        // Tabs 3 and 4 also recover with their full rows.
        assertEquals("1001", cell(tab(activity, 3, 10), 0, R.id.Members));
        assertEquals("Paid", cell(tab(activity, 4, 2), 0, R.id.Status));
    }

    @Test
    public void unknownMemberGetsEmptyTabs() {
        EarningsActivity activity = open("9999");
        ListView levels = tab(activity, 2, 1);
        // For member 9999, Levels shows a single -- row, while the network and upline tabs stay
        // empty.
        assertEquals("--", cell(levels, 0, R.id.Amount));
        assertEquals(0, tab(activity, 1, 0).getCount());
        assertEquals(0, tab(activity, 3, 0).getCount());
    }

    @Test
    public void bannerIsLoadedWhereAdLoadIsOne() {
        assertNotNull(open("1002").adRequest);
    }

    /** Records what a WebView posts: Robolectric's WebView loads no page. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The field is static so the test can read the last post after the shadow instance is
         * gone. It keeps only the latest call.
         */
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The post body is decoded with the platform default charset and joined to the url by
            // a question mark.
            posted = url + "?" + new String(postData);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void rowsPostToTheirWebPages() {
        EarningsActivity activity = open("1002");
        // Tab 3 is upline with 10 rows and tab 4 is payouts with 2. The first row of each is
        // tapped.
        for (int i : new int[] {3, 4}) {
            ListView list = tab(activity, i, i == 3 ? 10 : 2);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals(View.VISIBLE, fragment(activity, i).getView().findViewById(R.id.WebFL).getVisibility());
            // Upline row 0 posts User=1001 and L=1, and payout row 0 posts id=1.
            assertEquals(i == 3 ? "https://www.backend.example/MyApps/Asn/UpLevelWeb?User=1001&L=1"
                    : "https://www.payouts.example/MyApps/Asn/PayoutWeb?id=1", PostingWebView.posted);
        }
    }
}
