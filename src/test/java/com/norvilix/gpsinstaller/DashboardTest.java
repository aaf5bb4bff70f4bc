/*
 * Opens the dashboard, drawer position 0, and checks the text it builds from the server's counts,
 * one numbered line per count. The second test stops the server after login but before the drawer
 * launches, so the dashboard's fetch fails; the dialog must still close and the text stays empty.
 */
package com.norvilix.gpsinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard shows the seven counts the server computed for the installer's provider. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppDriver {

    @Test
    public void theDashboardShowsTheSevenCounts() {
        View page = open(logIn(), 0);
        // The text stays empty until the fetch returns, so any text marks the reply.
        waitFor(() -> !text(page, R.id.DashBoard).isEmpty());
        assertEquals(" 1.Active Vehicles since Last 24 hours: 1"
                + "\n 2.Active Vehicles since Last 30 days: 3"
                + "\n 3.No of Vehicles added yesterday: 1"
                + "\n 4.No of Vehicles added since last 30 days: 2"
                + "\n 5.Vehicles gone offline since yesterday: 1"
                + "\n 6.Vehicles gone offline since last 30 days: 2"
                + "\n 7.Incomplete Support tickets: 1", text(page, R.id.DashBoard));
        // The latest dialog shown must be closed once the counts are in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withNoServerTheDialogClosesAndThePageStays() {
        // logInIntent stops short of launching the drawer, which leaves room to stop the server in
        // between.
        android.content.Intent opened = logInIntent();
        server.stop();
        NavigationDrawerActivity drawer = launch(NavigationDrawerActivity.class, opened);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(open(drawer, 0), R.id.DashBoard));
    }
}
