/*
 * init must run first, because the drawer listener, onOptionsItemSelected and displayView all use
 * the static fields it assigns. A tap on a drawer item goes through displayView, which swaps the
 * fragment in frame_container and syncs the list, the title and the drawer. The action bar's home
 * button opens or closes the drawer.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellaza.ezsawaari.R;

/**
 * The passenger's screen: a drawer of sections beside frame_container, where the chosen
 * section's fragment is shown. The fragments reach the drawer through the statics.
 */
public class MainActivity extends Activity {

	public static DrawerLayout mDrawerLayout;
	public static ListView mDrawerList;
	public static String[] navMenuTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		init();

		mDrawerList.setAdapter(new ArrayAdapter<String>(MainActivity.this,
				android.R.layout.simple_list_item_1, navMenuTitles));

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});

		// the home button opens and closes the drawer
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// On recreation the FragmentManager restores the fragment that was shown, so the home
		// section is placed only on first creation.
		if (savedInstanceState == null) {
			displayView(0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled here; other items get the default handling.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void init() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
	}

	/**
	 * Shows the fragment of the drawer item at position, checks the item, puts its title in the
	 * action bar and closes the drawer.
	 */
	private void displayView(int position) {
		Fragment fragment = null;
		// Positions follow the order of nav_drawer_items. A position outside 0 to 7 leaves
		// fragment null and changes nothing.
		switch (position) {
		case 0:
			fragment = new HomeFragment();
			break;
		case 1:
			fragment = new BookingFragment();
			break;
		case 2:
			fragment = new RecentTripsFragment();
			break;
		case 3:
			fragment = new ProtectionFragment();
			break;
		case 4:
			fragment = new ProfileUserFragment();
			break;
		case 5:
			fragment = new HelplineFragment();
			break;
		case 6:
			fragment = new FeedbackFragment();
			break;
		case 7:
			fragment = new ContactUsFragment();
			break;
		default:
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			// replace drops the section that was shown and adds no back-stack entry, so Back does
			// not return to it.
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment)
					.commit();

			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			// The title comes from the same position as the fragment, so the titles array and this
			// switch must stay in the same order.
			getActionBar().setTitle(navMenuTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}
}
