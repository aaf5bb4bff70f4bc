/*
 * Supplies the eight fragments of a tabbed pager by position, creating a new fragment instance
 * whenever the pager asks for one.
 */
package com.norvilix.gpsinstaller.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvilix.gpsinstaller.AddCompanyFragment;
import com.norvilix.gpsinstaller.CheckIMEIFragment;
import com.norvilix.gpsinstaller.DashBoardFragment;
import com.norvilix.gpsinstaller.ProviderFragment;
import com.norvilix.gpsinstaller.SaveIMEIFragment;
import com.norvilix.gpsinstaller.SendRatingFragment;
import com.norvilix.gpsinstaller.SupportTicket;
import com.norvilix.gpsinstaller.YourTicketsFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = null;
		// Positions 0 to 7 map to the tabs in order; any other index returns null, and getCount's
		// value of 8 keeps the pager within that range.
		switch (index) {
		case 0:
			fragment = new DashBoardFragment();
			break;
		case 1:
			fragment = new SaveIMEIFragment();
			break;
		case 2:
			fragment = new AddCompanyFragment();

			break;
		case 3:
			fragment = new CheckIMEIFragment();

			break;
		case 4:
			fragment = new SupportTicket();

			break;
		case 5:
			fragment = new SendRatingFragment();
			break;
		case 6:
			fragment = new YourTicketsFragment();
			break;
		case 7:
			fragment = new ProviderFragment();
			break;
		}

		return fragment;
	}

	/**
	 * Must match the number of cases in getItem.
	 */
	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 8;
	}

	/**
	 * Returning POSITION_NONE for every item tells the pager on each data change that no page kept
	 * its position, so every page is removed and set up again.
	 */
	@Override
	public int getItemPosition(Object object) {

		return POSITION_NONE;
	}
}
