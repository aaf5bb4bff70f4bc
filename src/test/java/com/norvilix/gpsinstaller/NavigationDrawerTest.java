/*
 * Checks that the drawer's title list and TabsPagerAdapter agree in count, and that picking each
 * row shows the fragment for that position, puts the row's name in the action bar and makes the
 * page visible.
 */
package com.norvilix.gpsinstaller;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import com.norvilix.gpsinstaller.helper.TabsPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer lists the pages by name and opens the one picked. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest extends AppDriver {

    @Test
    public void theDrawerOpensEveryPage() {
        NavigationDrawerActivity drawer = logIn();
        String[] titles = drawer.getResources().getStringArray(R.array.drawer_titles);
        TabsPagerAdapter pages = new TabsPagerAdapter(drawer.getSupportFragmentManager());
        assertEquals(pages.getCount(), titles.length);
        // Going from the last page back to the first means every pick moves the pager, the first
        // pick included, since the pager starts on page 0.
        for (int i = titles.length - 1; i >= 0; i--) {
            View page = open(drawer, i);
            // The pager's fragment tag is built from the pager id and position, the same lookup
            // AppDriver.open uses.
            Fragment shown = drawer.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(pages.getItem(i).getClass(), shown.getClass());
            assertEquals(titles[i], drawer.getSupportActionBar().getTitle());
            assertEquals(View.VISIBLE, page.getVisibility());
        }
    }
}
