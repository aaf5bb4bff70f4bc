/*
 * Sets up the app's main screen: a toolbar, a ViewPager filled by TabsPagerAdapter, and a side
 * drawer listing the names from the drawer_titles array. A tap on a drawer row uses its position
 * both as the pager page and as the index into that same titles array, so the array and the
 * adapter's pages have to match in order and count. The drawer toggle ties the toolbar's
 * navigation button to the drawer.
 */
package com.norvilix.gpsinstaller;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvilix.gpsinstaller.helper.TabsPagerAdapter;

/**
 * Hosts the pages of TabsPagerAdapter; the drawer lists them by name and shows the one tapped.
 */
public class NavigationDrawerActivity extends AppCompatActivity {

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_drawer);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final String[] titles = getResources().getStringArray(R.array.drawer_titles);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
		// The pager starts on its first page, so the title starts as the first name; an empty
		// titles array would throw here.
		setTitle(titles[0]);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, titles));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				viewPager.setCurrentItem(position);
				// Checking the row keeps the drawer's highlight on the page now shown.
				drawerList.setItemChecked(position, true);
				setTitle(titles[position]);
				// Closing the drawer after switching reveals the new page.
				drawerLayout.closeDrawer(GravityCompat.START);
			}
		});

		// Given the toolbar, the toggle opens and closes the drawer from its navigation button.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		// syncState after adding the listener makes the toolbar icon match whether the drawer is
		// open or closed.
		drawerToggle.syncState();
	}
}
