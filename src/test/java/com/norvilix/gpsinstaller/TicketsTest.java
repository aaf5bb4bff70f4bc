package com.norvilix.gpsinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.norvilix.gpsinstaller.helper.DatabaseHandler;
import com.norvilix.gpsinstaller.helper.TICKET;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Raise a support ticket, rate closed tickets, list your tickets. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest extends AppDriver {

    private static void raise(View page, String description, String mobile) {
        click(page, R.id.btnProblemType_AddCompany);
        pickInDialog("Hardware Related");
        pickInDropDown(page, R.id.ProblemDetailSpinner, "coming soon");
        type(page, R.id.DetailedProblemDescription, description);
        type(page, R.id.mobileNoOfProvider, mobile);
        click(page, R.id.RaiseTicketBtn);
    }

    private static List<View> rows(View page, int list) {
        ListView listView = page.findViewById(list);
        listView.measure(0, 0);
        listView.layout(0, 0, 480, 2000);
        idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) rows.add(listView.getChildAt(i));
        return rows;
    }

    private static List<String> ticketsToRate(View page) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(page, R.id.CustomListView)) {
            texts.add(text(row, R.id.RequestCounter_TextView) + ". " + text(row, R.id.Description_TextView));
        }
        return texts;
    }

    @Test
    public void aRaisedTicketIsRegisteredOnceAndShowsInYourTickets() {
        NavigationDrawerActivity drawer = logIn();
        View page = open(drawer, 4);
        raise(page, "Tracker lost power", "9876543210");
        assertEquals("Successfully registerd your Ticket,we will contact you very soon", resultText());
        raise(page, "Tracker lost power", "9876543210");
        assertEquals("We have already registered your request. To raise it again, please try after sometime",
                resultText());

        View yours = open(drawer, 6);
        waitFor(() -> rows(yours, R.id.CustomListViewForYourTickets).size() == 4);
        View last = rows(yours, R.id.CustomListViewForYourTickets).get(3);
        assertEquals("4", text(last, R.id.RequestCounter_TextView_for_your_tickets));
        assertEquals("Hardware Related : Tracker lost power,Assigned to : Deepa Support,Date : " + LocalDate.now(),
                text(last, R.id.Description_TextView_for_your_tickets));
        View first = rows(yours, R.id.CustomListViewForYourTickets).get(0);
        assertEquals("Hardware Related : GPS antenna loose,Assigned to : Anil Support,Date : "
                + LocalDate.now().minusDays(9), text(first, R.id.Description_TextView_for_your_tickets));
    }

    @Test
    public void theServersOtherAnswersShowTheirMessageAndNoMobileSendsNothing() {
        NavigationDrawerActivity drawer = logIn();
        View page = open(drawer, 4);
        raise(page, "No mobile given", "");
        assertTrue(enabled(page, R.id.RaiseTicketBtn));
        assertNull(nextStarted());

        new SessionManager(app()).SaveTheSettingsName("mainPID", "20");
        View otherPage = open(launch(NavigationDrawerActivity.class, null), 4);
        raise(otherPage, "Wrong provider", "9876543210");
        assertEquals("Something wrong with your detials, please check your provider details",
                resultText());
        server.stop();
        raise(otherPage, "No server", "9876543210");
        assertEquals("Unfortunately, something went wrong, please try again later", resultText());
    }

    private static void sendRating(View row, int rating, boolean yes) {
        ((Spinner) row.findViewById(R.id.Rating_Spinner)).setSelection(rating - 1);
        idle();
        click(row, R.id.Send_Button);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        click(confirm.findViewById(android.R.id.content), yes ? R.id.YesSendButton : R.id.NoSendButton);
        assertFalse(confirm.isShowing());
    }

    @Test
    public void twoRowsSentAtOnceEachSendTheirOwnRatingAndBothLeaveTheList() {
        View page = open(logIn(), 5);
        click(page, R.id.SyncWithServerButton);
        waitFor(() -> enabled(page, R.id.SyncWithServerButton) && ticketsToRate(page).size() == 3);
        List<View> rows = rows(page, R.id.CustomListView);
        ((Spinner) rows.get(0).findViewById(R.id.Rating_Spinner)).setSelection(1);
        ((Spinner) rows.get(1).findViewById(R.id.Rating_Spinner)).setSelection(2);
        idle();
        ShadowLog.clear();
        ShadowToast.reset();
        for (View row : rows.subList(0, 2)) {
            click(row, R.id.Send_Button);
            click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.YesSendButton);
        }
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("updateticket")) sent.add(item.msg);
        assertEquals(List.of("http://fleet-portal.example/gpsinstallerupdateticketratings/10/" + EMAIL + "/1/2",
                "http://fleet-portal.example/gpsinstallerupdateticketratings/10/" + EMAIL + "/2/3"), sent);
        assertEquals(List.of("1. Device Integration Issue : New tracker not reporting"), ticketsToRate(page));
    }

    @Test
    public void syncedTicketsAreRatedAndAPassedOneLeavesTheList() throws Exception {
        NavigationDrawerActivity drawer = logIn();
        View page = open(drawer, 5);
        click(page, R.id.SyncWithServerButton);
        waitFor(() -> enabled(page, R.id.SyncWithServerButton) && ticketsToRate(page).size() == 3);
        assertEquals(List.of("1. Hardware Related : GPS antenna loose", "2. Software Error : Map does not load",
                "3. Device Integration Issue : New tracker not reporting"), ticketsToRate(page));

        sendRating(rows(page, R.id.CustomListView).get(0), 4, false);
        assertEquals(0, ShadowToast.shownToastCount());
        sendRating(rows(page, R.id.CustomListView).get(0), 4, true);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Pass", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1. Software Error : Map does not load",
                "2. Device Integration Issue : New tracker not reporting"), ticketsToRate(page));

        // Rated meanwhile from elsewhere: the server fails the rating and the ticket stays.
        new URL("http://fleet-portal.example/gpsinstallerupdateticketratings/10/" + EMAIL + "/2/5").openStream().close();
        sendRating(rows(page, R.id.CustomListView).get(0), 2, true);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ticketsToRate(page).size());

        raise(open(drawer, 4), "Tracker lost power", "9876543210");
        resultText();
        open(drawer, 5);
        click(page, R.id.SyncWithServerButton);
        waitFor(() -> enabled(page, R.id.SyncWithServerButton) && ticketsToRate(page).size() == 3);
        assertEquals("3. Hardware Related : Tracker lost power", ticketsToRate(page).get(2));
        List<Long> held = new ArrayList<>();
        for (TICKET t : new DatabaseHandler(app()).getRequestList()) held.add(t.getUid());
        assertEquals(List.of(2L, 3L, 5L), held);
    }
}
