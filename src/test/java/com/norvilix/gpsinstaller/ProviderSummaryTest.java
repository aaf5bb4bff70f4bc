/*
 * Opens the provider summary, drawer position 7, waits for the provider list, then filters it
 * through the toolbar search and opens the one remaining row in ProviderActivity, whose ten count
 * fields are compared. rows lays out the RecyclerView at a fixed size so its child views exist,
 * and reads each row's name with its count in brackets.
 */
package com.norvilix.gpsinstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The parent providers with their active counts, searched by name, each with its counts. */
@RunWith(RobolectricTestRunner.class)
public class ProviderSummaryTest extends AppDriver {

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // A RecyclerView only creates child views during layout, so without measure and layout
        // getChildCount would be 0 here.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.providerName));
        }
        return rows;
    }

    @Test
    public void theSummaryListsSearchesAndOpensAProvider() {
        NavigationDrawerActivity drawer = logIn();
        View page = open(drawer, 7);
        RecyclerView list = page.findViewById(R.id.providerList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("North Star Transport ( 3 )", "City Cabs ( 0 )"), rows(list));

        MenuItem search = shadowOf(drawer).getOptionsMenu().findItem(R.id.searchView);
        // Selecting the item acts as a tap on search in the toolbar before a query is typed.
        drawer.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, search);
        ((SearchView) search.getActionView()).setQuery("cIty", false);
        idle();
        assertEquals(List.of("City Cabs ( 0 )"), rows(list));

        // Tapping the only remaining row opens that provider's details.
        list.getChildAt(0).performClick();
        ProviderActivity details = launch(ProviderActivity.class, waitForStart(ProviderActivity.class));
        View screen = details.getWindow().getDecorView();
        assertEquals("City Cabs", text(screen, R.id.provider));
        int[] ids = {R.id.act1, R.id.act2, R.id.act3, R.id.act4, R.id.act5, R.id.act6, R.id.act7, R.id.act8,
                R.id.act9, R.id.act10};
        // The first field's text starts with a space, unlike the other nine.
        String[] counts = {" 0", "0", "0", "0", "0", "1", "0", "0", "1", "0"};
        for (int i = 0; i < ids.length; i++) assertEquals(counts[i], text(screen, ids[i]));
    }
}
