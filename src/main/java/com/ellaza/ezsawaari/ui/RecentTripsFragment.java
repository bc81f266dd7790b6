/*
 * Shows the user's recent trip searches, stored as a JSON list in shared preferences, and reopens
 * a chosen trip on the home screen. On each resume the inner task rebuilds the list off the UI
 * thread and then shows it newest first, or shows a message when nothing is stored. Tapping a row
 * hands that trip's source and destination to a new HomeFragment and puts the drawer and title
 * back on the first menu entry. The click handler reads rows from the same list the adapter was
 * built from, so positions line up.
 */
package com.ellaza.ezsawaari.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.adapters.RecentTripsAdapter;
import com.ellaza.ezsawaari.models.RecentTripsModel;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class RecentTripsFragment extends Fragment {

	private ListView listView;
	/**
	 * Replaced on every load. After loading it holds the rows in display order, that is, reversed
	 * from storage.
	 */
	private ArrayList<RecentTripsModel> mRecentTripsModelArrayList;
	private RecentTripsAdapter adapter;

	private View rootView;

	private TextView tvMessage;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Keeps the soft keyboard closed while this list is on screen.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Passes false for attaching, because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater
				.inflate(R.layout.activity_recent_trips, container, false);
		init();

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Fragment fragment = new HomeFragment();
				String backStateName = fragment.getClass().getName();
				FragmentManager fragmentManager = getFragmentManager();

				if (fragment != null) {
					Bundle bundle = new Bundle();
					// The position indexes the reversed list, so row 0 is the last trip stored in
					// preferences.
					bundle.putString("source",
							mRecentTripsModelArrayList.get(position).getSource());

					bundle.putString("destination",
							mRecentTripsModelArrayList.get(position).getDestination());

					fragment.setArguments(bundle);
					// The transaction goes on the back stack, so Back returns to this list instead
					// of leaving the screen.
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, fragment)
							.addToBackStack(backStateName)
							.commit();

					// update selected item and title, then close the drawer
					MainActivity.mDrawerList.setItemChecked(0, true);
					// Keeps the drawer highlight and title on entry 0, in step with the
					// HomeFragment just shown.
					MainActivity.mDrawerList.setSelection(0);
					ActionBar ab = getActivity().getActionBar();
					ab.setTitle(MainActivity.navMenuTitles[0]);
					MainActivity.mDrawerLayout.closeDrawer(MainActivity.mDrawerList);
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without a connection, only a toast appears and the list is not reloaded, even though the
		// data is local.
		if (CommonUtilities.isConnectingToInternet(getActivity())) {
			new GetRecentTripsTask().execute();
		} else {
			Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
		}
	}

	public void init() {
		listView = (ListView) rootView.findViewById(R.id.listView);
		tvMessage = (TextView) rootView.findViewById(R.id.textView34);
	}

	public class GetRecentTripsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			tvMessage.setText("Please wait...");
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// A new list on each run keeps entries from an earlier resume from piling up.
			mRecentTripsModelArrayList = new ArrayList<RecentTripsModel>();

			SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefsCitySelected", Context.MODE_PRIVATE);
			String strJSON = preferences.getString("recentTrips", "");

			// The empty default means nothing has been saved. The list stays empty and the
			// no-results message is shown.
			if (!strJSON.equals("")) {
				Gson gson = new Gson();
				Type recentTripsListType = new TypeToken<ArrayList<RecentTripsModel>>() {}.getType();
				// Gson can return null here, for example for a stored JSON null, which is why
				// onPostExecute checks for null.
				mRecentTripsModelArrayList = gson.fromJson(strJSON,recentTripsListType);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			if (mRecentTripsModelArrayList != null) {
				if (mRecentTripsModelArrayList.size()>0) {
					// Reverses in place. Stored [A, B, C] is displayed as C, B, A.
					Collections.reverse(mRecentTripsModelArrayList);

					adapter = new RecentTripsAdapter(getActivity(),
							mRecentTripsModelArrayList);
					listView.setAdapter(adapter);

					tvMessage.setVisibility(View.GONE);

				} else {
					tvMessage
							.setVisibility(View.VISIBLE);
					tvMessage.setText("No recent searches found...");
				}
			} else {
				tvMessage
						.setVisibility(View.VISIBLE);
				tvMessage.setText("No recent searches found...");
			}
		}
	}
}
